/*
 * Modal progress dialog with a title text and a NumberProgressBar, animated in and out on its
 * content view. The constructor loads both animations, inflates the layout and looks up the views
 * that setMax, setProgress and setContentTitle use. onStart plays the in animation, and dismiss
 * starts the out animation, whose end hides the content.
 */
package com.welrotix.dtxzy.custom.numberprogressdialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.TextView
import com.welrotix.dtxzy.R

class ProgressDialog(context: Context, private val name: String, private var customDialogListener: OnCustomDialogListener?) : Dialog(context, R.style.alert_dialog) {
    private val mModalInAnim: AnimationSet
    private val mModalOutAnim: AnimationSet
    private var mDialogView: View? = null
    private var tvTitle: TextView? = null
    private var numberProgressBar: NumberProgressBar? = null

    interface OnCustomDialogListener {
        fun back(name: String)
    }

    init {
        // The cast throws ClassCastException if the animation resource does not load as an
        // AnimationSet.
        mModalInAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in) as AnimationSet
        mModalOutAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out) as AnimationSet

        setContentView(R.layout.dialog_progress)
        // Animations target the content view rather than the whole window.
        mDialogView = window!!.decorView.findViewById(android.R.id.content)

        // Sets the window title; the visible title_text view changes only through setContentTitle.
        setTitle(name)

        tvTitle = findViewById(R.id.title_text)
        numberProgressBar = findViewById(R.id.numberbar1)
        // Neither Back nor a touch outside closes it; only dismiss() does.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mModalOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                mDialogView!!.visibility = View.GONE
            }
        })
    }

    fun setMax(max: Int) {
        numberProgressBar!!.max = max
    }

    fun setProgress(total: Int) {
        numberProgressBar!!.progress = total
    }

    fun setContentTitle(s: String) {
        tvTitle!!.text = s
    }

    override fun onStart() {
        mDialogView!!.startAnimation(mModalInAnim)
    }

    override fun dismiss() {
        // super.dismiss() follows at once, without waiting for the out animation to end.
        mDialogView!!.startAnimation(mModalOutAnim)
        super.dismiss()
    }
}
