// Stand-in for Branch (io.branch), whose hosted link service can't be reached here: builds a link
// at the address that the manifest's meta-data io.branch.sdk.LinkBase gives, carrying the custom
// metadata as query parameters, so that opening it gives the same parameters back.
package io.branch.indexing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import java.util.Map;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private ContentMetadata metadata = new ContentMetadata();

    // Title, description, image and indexing are for the hosted service's link previews and
    // search, which this stand-in has none of.
    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setLocalIndexMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        try {
            String base = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("io.branch.sdk.LinkBase");
            Uri.Builder link = Uri.parse(base).buildUpon();
            for (Map.Entry<String, String> entry : metadata.customMetadata.entrySet()) {
                link.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            callback.onLinkCreate(link.build().toString(), null);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onLinkCreate(null, new BranchError(e.toString()));
        }
    }
}
