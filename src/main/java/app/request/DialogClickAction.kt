package app.request

import android.content.DialogInterface
import android.view.View
import com.google.android.play.core.review.ReviewManagerFactory
import dev.jahir.blueprint.data.BlueprintPreferences

/**
 * Kind 0, the review prompt's Review button: asks the store for the in-app review flow, which
 * [DispatchListener] launches (or opens the store page when it fails), and closes the prompt.
 */
class DialogClickAction(
    val prefs: BlueprintPreferences,
    val dialog: DialogInterface,
    val activity: ReviewPromptActivity,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val reviewManager = ReviewManagerFactory.create(activity)
        // The review request runs on by itself. The prompt closes at once, not when the flow
        // completes.
        reviewManager.requestReviewFlow().addOnCompleteListener(DispatchListener(0, activity, reviewManager))
        dialog.dismiss()
    }
}
