/*
 * Extension properties on Fragment, each resolving one quiz-screen id with findViewById on every
 * read. Nothing is cached, so a value never outlives a recreated view. A property is also null
 * when the id is absent from the current view. Callers should read a property again after the view
 * is rebuilt rather than keep the result.
 */
package kotlinx.android.synthetic.main.fragment_quiz

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.fennetia.sdk.R

// Stands in for the Kotlin Android Extensions plugin, which Kotlin 2 no longer has: the views of
// R.layout.fragment_quiz by id, looked up in the fragment's view (null while it has none).

val Fragment.tvQuesNum: TextView? get() = view?.findViewById(R.id.tvQuesNum)
val Fragment.tvQuesDetail: TextView? get() = view?.findViewById(R.id.tvQuesDetail)
val Fragment.pCount: ProgressBar? get() = view?.findViewById(R.id.pCount)
val Fragment.pAnswerTime: ProgressBar? get() = view?.findViewById(R.id.pAnswerTime)
val Fragment.ivRightWrong: ImageView? get() = view?.findViewById(R.id.ivRightWrong)
val Fragment.tvNextQuestionMessage: TextView? get() = view?.findViewById(R.id.tvNextQuestionMessage)
val Fragment.tvMessage: TextView? get() = view?.findViewById(R.id.tvMessage)
/**
 * ibNext is typed as plain View, so the layout may give it any view class. Callers get only View
 * methods, such as performClick or setOnClickListener.
 */
val Fragment.ibNext: View? get() = view?.findViewById(R.id.ibNext)
val Fragment.tvFinishMessage: TextView? get() = view?.findViewById(R.id.tvFinishMessage)
val Fragment.tvFinalScore: TextView? get() = view?.findViewById(R.id.tvFinalScore)
val Fragment.tvPlayersBeat: TextView? get() = view?.findViewById(R.id.tvPlayersBeat)
val Fragment.tvSampleText: TextView? get() = view?.findViewById(R.id.tvSampleText)
/**
 * Four option texts, numbered 1 to 4.
 */
val Fragment.tvOption1: TextView? get() = view?.findViewById(R.id.tvOption1)
val Fragment.tvOption2: TextView? get() = view?.findViewById(R.id.tvOption2)
val Fragment.tvOption3: TextView? get() = view?.findViewById(R.id.tvOption3)
val Fragment.tvOption4: TextView? get() = view?.findViewById(R.id.tvOption4)
/**
 * Four statistics texts with the same numbering 1 to 4 as the option texts above.
 */
val Fragment.tvOptionStatistics1: TextView? get() = view?.findViewById(R.id.tvOptionStatistics1)
val Fragment.tvOptionStatistics2: TextView? get() = view?.findViewById(R.id.tvOptionStatistics2)
val Fragment.tvOptionStatistics3: TextView? get() = view?.findViewById(R.id.tvOptionStatistics3)
val Fragment.tvOptionStatistics4: TextView? get() = view?.findViewById(R.id.tvOptionStatistics4)
