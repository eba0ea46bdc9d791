// Stand-in for Branch (io.branch), whose hosted link service can't be reached here: a session
// hands the activity the parameters of the link that opened it, read from the link itself.
package io.branch.referral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    /** The intent whose link was last handed on, so returning to the activity does not repeat it. */
    private static Intent handledIntent;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
            this.data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            JSONObject params = new JSONObject();
            Intent intent = activity.getIntent();
            if (data != null && data.isHierarchical() && intent != handledIntent) {
                handledIntent = intent;
                try {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                    }
                } catch (JSONException e) {
                    callback.onInitFinished(null, new BranchError(e.getMessage()));
                    return;
                }
            }
            callback.onInitFinished(params, null);
        }

        public void reInit() {
            init();
        }
    }
}
