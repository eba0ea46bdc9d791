/*
 * Shares a teaser item through a Branch short link. The item's title, image and id go into a
 * Branch content object, Branch is asked asynchronously for a short URL, and the system share
 * chooser opens with that URL once it arrives. A null item does nothing, and if link creation
 * fails no chooser is shown.
 */
package se.renvoria.oltoppen.helpers

import android.content.Context
import android.content.Intent
import android.util.Log

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.TeaserItem

class BranchHelper {
	fun share(teaserItem: TeaserItem?, context: Context) {
		if (teaserItem != null) {
			val title: String = teaserItem.title ?: ""
			val image: String = teaserItem.image ?: ""
			// A missing id becomes 0, giving the canonical identifier "content/0" and id metadata
			// "0".
			val id: Int = teaserItem.id ?: 0

			Log.i("Branch", id.toString())

			val buo: BranchUniversalObject = BranchUniversalObject()
					.setCanonicalIdentifier("content/" + id)
					.setTitle(title)
					.setContentDescription("Delad fr\u00e5n appen " + context.resources.getString(R.string.app_name))
					.setContentImageUrl(image)
					.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
					.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
					.setContentMetadata(ContentMetadata().addCustomMetadata("id", id.toString()))

			val lp: LinkProperties = LinkProperties()
					.setFeature("sharing")

			// The chooser is started only inside this callback, so nothing is shared until Branch
			// answers.
			buo.generateShortUrl(context, lp, object: Branch.BranchLinkCreateListener {
				override fun onLinkCreate(url: String?, error: BranchError?) {
					if (error == null) {
						Log.i("MyApp", "got my Branch link to share: $url")

						val sharingIntent: Intent = Intent(Intent.ACTION_SEND)
						sharingIntent.type = "text/plain"
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Dela")
						sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
						context.startActivity(Intent.createChooser(sharingIntent, context.resources.getString(R.string.app_name)))
					}
				}
			})
		}
	}
}
