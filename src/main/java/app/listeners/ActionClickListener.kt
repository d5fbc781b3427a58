/*
 * Handles four unrelated click actions through one listener: each public constructor records a
 * kind code plus a target and payload, and onClick casts them back by that code. The actions close
 * a dialog and hide the keyboard, open a daily lesson or its warning screen, open a course, or
 * delete a downloaded lesson file.
 */
package app.listeners

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import api.CacheDatabase
import app.onboard.PlayerFragment
import app.onboard.RecommendationsFragment
import com.facebook.FacebookSdk
import util.AppUtils
import ru.peldavel.data.models.Course
import ru.peldavel.data.models.remote.DailyLessonData
import ru.peldavel.ui.MainActivity
import ru.peldavel.ui.WarningBasic
import java.io.File
import java.io.IOException

class ActionClickListener : View.OnClickListener {

    private val kind: Int
    private val target: Any
    private val payload: Any

    private constructor(
        kind: Int,
        target: Any,
        payload: Any,
    ) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /** Dialog cancel */
    constructor(dialog: AlertDialog, inputEditText: EditText) : this(
        0,
        dialog,
        inputEditText,
    )

    /** Daily lesson start */
    constructor(fragment: RecommendationsFragment, data: DailyLessonData) : this(
        1,
        fragment,
        data,
    )

    /** Open course */
    constructor(fragment: RecommendationsFragment, course: Course) : this(
        2,
        fragment,
        course,
    )

    /** Delete offline */
    constructor(player: PlayerFragment, dialog: AlertDialog) : this(
        3,
        dialog,
        player,
    )

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog = target as AlertDialog
                val inputEditText = payload as EditText
                dialog.dismiss()
                // The dialog's input field serves as the view through which the keyboard is
                // hidden.
                AppUtils.hideKeyboard(inputEditText)
            }

            1 -> {
                val fragment = target as RecommendationsFragment
                val data = payload as DailyLessonData

                // The basic-course warning is shown once, for a free daily lesson only
                if (fragment.dataRepository.isBasicCourseCompleted() ||
                    fragment.manager.prefs.getBoolean("is_every_day_showed", false) ||
                    data.dailyLessonDetails.paid) {
                    // If any of the three conditions holds, the warning is skipped and the lesson
                    // whose id sits in the image's tag opens directly.
                    val activity = fragment.activity as MainActivity?
                    activity?.openLesson(fragment.binding.imgEveryDay.tag as Int)
                } else {
                    // The flag is saved before the warning starts, so later taps go straight to
                    // the lesson.
                    with(fragment.manager) { prefs.edit().putBoolean("is_every_day_showed", true).apply() }

                    val activity = fragment.activity
                    if (activity == null) return

                    // The Intent carries no extras, so the lesson id is left in
                    // MainActivity.selectedLessonId, and the warning starts with request code 100.
                    MainActivity.selectedLessonId = fragment.binding.imgEveryDay.tag as Int
                    activity.startActivityForResult(Intent(activity, WarningBasic::class.java), 100)
                }
            }

            2 -> {
                val fragment = target as RecommendationsFragment
                val course = payload as Course

                (fragment.activity as MainActivity?)?.openCourse(course)
            }

            3 -> {
                // Target and payload are stored swapped for this kind: the dialog is the target
                // and the player the payload, matching the constructor.
                val player = payload as PlayerFragment
                val dialog = target as AlertDialog

                try {
                    // Delete downloaded media
                    val file = File(player.activityRef.get()!!.filesDir.toString() + "/datafile" + player.offlineLessonId + ".mp3")
                    if (file.delete()) {
                        player.deleteDownload()
                    } else {
                        // Each fallback runs only if the previous delete returned false;
                        // canonicalFile can throw IOException, which skips the remaining steps.
                        if (file.canonicalFile.delete()) {
                            player.deleteDownload()
                        } else {
                            // Last attempt through the application context
                            if (FacebookSdk.getApplicationContext().deleteFile(file.name)) {
                                player.deleteDownload()
                            } else {
                                // Only when all three deletes fail is the record removed from
                                // CacheDatabase and the id reset to 0 before the button refreshes.
                                player.showMessage("Не удалось удалить медитацию на диске, удалено из списка.")

                                // Delete lesson from storage
                                CacheDatabase.getInstance(player.activityRef.get()).deleteMeditation(player.offlineLessonId.toLong())
                                player.offlineLessonId = 0
                                player.updateDownloadButton()
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // The dialog closes after every outcome, including a caught IOException.
                dialog.dismiss()
            }
        }
    }
}
