/*
 * Handles touches in one of two ways, chosen by kind. Kind 0 takes a BirthDataFragment and opens a
 * time picker on finger-down. Any other kind takes a CutterImageView and pans or pinch-zooms its
 * image matrix, keeping the image over the square around cropBounds (center ± radius). The gesture
 * state lives on the CutterImageView: a gesture start copies currentMatrix into savedMatrix, and
 * each move rebuilds currentMatrix from savedMatrix.
 */
package app.birthdata

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.chat.ViewActionClickListener
import com.google.android.material.timepicker.MaterialTimePicker
import java.time.LocalTime
import net.zennorel.R
import net.zennorel.ui.view.CutterImageView

internal class BirthInputTouchListener(
	private val kind: Int,
	private val target: Any,
) : View.OnTouchListener {
	override fun onTouch(v: View?, event: MotionEvent): Boolean {
		return when (kind) {
			0 -> {
				// Reacting only to ACTION_DOWN keeps one tap from opening a picker on both down
				// and up.
				if (event.actionMasked != MotionEvent.ACTION_DOWN) return false
				val fragment = target as BirthDataFragment
				// The picker starts at the chosen time, or at 00:00 when none is set.
				val time = fragment.selectedTime ?: LocalTime.of(0, 0)
				val timePicker =
					MaterialTimePicker.Builder()
						.setHour(time.hour)
						.setMinute(time.minute)
						.setTitleText(R.string.birth_time_picker_title)
						.build()
				timePicker.addOnPositiveButtonClickListener(
					ViewActionClickListener(fragment, 7, timePicker),
				)
				timePicker.show(fragment.childFragmentManager, "TIME_PICKER")
				// Returns false, so the event is not consumed here.
				false
			}
			else -> {
				val cutterImageView = target as CutterImageView
				val savedMatrix = cutterImageView.savedMatrix
				val imageView = v as ImageView
				// Masking with 255 gives the action without the pointer index: 0 is DOWN, 1 is UP,
				// 2 is MOVE, 5 is POINTER_DOWN and 6 is POINTER_UP.
				when (event.action and 255) {
					0 -> {
						// One finger down saves the current matrix and start point and begins a
						// drag.
						cutterImageView.savedMatrix.set(cutterImageView.currentMatrix)
						cutterImageView.startPoint.set(event.x, event.y)
						cutterImageView.touchMode = CutterImageView.TouchMode.DRAG
					}
					2 -> {
						if (cutterImageView.touchMode == CutterImageView.TouchMode.DRAG) {
							// Each move restarts from savedMatrix, so the delta is the total
							// distance from the start point, not from the last move.
							cutterImageView.currentMatrix.set(savedMatrix)
							val deltaX =
								event.x -
									cutterImageView
										.startPoint
										.x
							val deltaY =
								event.y -
									cutterImageView
										.startPoint
										.y
							// Indices 0 and 4 of the matrix values are the scales, and 2 and 5 are
							// the translations.
							val values = FloatArray(9)
							savedMatrix.getValues(values)
							val scaleX = values[0]
							val scaleY = values[4]
							val transX = values[2]
							val transY = values[5]
							// Throws if the crop bounds have not been set.
							val cropBounds = cutterImageView.cropBounds!!
							val scaledWidth = imageView.getDrawable().intrinsicWidth * scaleX
							val scaledHeight = imageView.getDrawable().intrinsicHeight * scaleY
							var clampedDeltaX = deltaX
							// The clamp stops an image edge from entering the crop square. For
							// example, with center 500 and radius 200 the left limit is 300. With
							// transX 250 and delta 80 the left edge would be at 330, so the delta
							// becomes 50. With a scaled width of 600 and delta -200 the right edge
							// would be at 650, below 700, so the delta becomes -150.
							if (deltaX + transX > (cropBounds.centerX - cropBounds.radius).toFloat()) {
								clampedDeltaX = (cropBounds.centerX - cropBounds.radius).toFloat() - transX
							} else if (deltaX + transX + scaledWidth < (cropBounds.centerX + cropBounds.radius).toFloat()) {
								clampedDeltaX = (cropBounds.centerX + cropBounds.radius).toFloat() - transX - scaledWidth
							}
							var clampedDeltaY = deltaY
							// The same clamp on the vertical axis, using the crop square's top and
							// bottom.
							if (deltaY + transY > (cropBounds.centerY - cropBounds.radius).toFloat()) {
								clampedDeltaY = (cropBounds.centerY - cropBounds.radius).toFloat() - transY
							} else if (deltaY + transY + scaledHeight < (cropBounds.centerY + cropBounds.radius).toFloat()) {
								clampedDeltaY = (cropBounds.centerY + cropBounds.radius).toFloat() - transY - scaledHeight
							}
							cutterImageView.currentMatrix.postTranslate(clampedDeltaX, clampedDeltaY)
						} else if (cutterImageView.touchMode == CutterImageView.TouchMode.ZOOM) {
							val newDist = CutterImageView.spacing(event)
							// Finger spacings of 10 or less are ignored.
							if (newDist > 10f) {
								// The scale is relative to the finger spacing when the second
								// finger went down.
								var scale = newDist / cutterImageView.oldDist
								val values2 = FloatArray(9)
								savedMatrix.getValues(values2)
								val transX2 = values2[2]
								val transY2 = values2[5]
								val scaleX2 = values2[0]
								val scaleY2 = values2[4]
								val scaledWidth2 = imageView.getDrawable().intrinsicWidth * scaleX2
								val scaledHeight2 = imageView.getDrawable().intrinsicHeight * scaleY2
								val cropBounds2 = cutterImageView.cropBounds!!
								// These are the distances from the pinch midpoint to each image
								// edge, measured in savedMatrix.
								val distLeft = cutterImageView.midPoint.x - transX2
								val distRight = transX2 + scaledWidth2 - cutterImageView.midPoint.x
								val distTop = cutterImageView.midPoint.y - transY2
								val distBottom = transY2 + scaledHeight2 - cutterImageView.midPoint.y
								// Each check lowers the scale so that edge stops at the crop
								// square. For example, with midpoint x 500, distLeft 300 and crop
								// left 300, a scale of 0.5 would put the edge at 350, so the scale
								// becomes 200/300 ≈ 0.67. A later check can override an earlier
								// one.
								if (cutterImageView.midPoint.x - distLeft * scale > cropBounds2.centerX - cropBounds2.radius) {
									scale = (cutterImageView.midPoint.x - (cropBounds2.centerX - cropBounds2.radius)) / distLeft
								}
								if (distRight * scale + cutterImageView.midPoint.x < cropBounds2.centerX + cropBounds2.radius) {
									scale = (cropBounds2.centerX + cropBounds2.radius - cutterImageView.midPoint.x) / distRight
								}
								if (cutterImageView.midPoint.y - distTop * scale > cropBounds2.centerY - cropBounds2.radius) {
									scale = (cutterImageView.midPoint.y - (cropBounds2.centerY - cropBounds2.radius)) / distTop
								}
								if (distBottom * scale + cutterImageView.midPoint.y < cropBounds2.centerY + cropBounds2.radius) {
									scale = (cropBounds2.centerY + cropBounds2.radius - cutterImageView.midPoint.y) / distBottom
								}
								// The maxScale cap is applied last, so it takes precedence. For
								// example, maxScale 4 and scaleX2 2 limit the scale to 2.
								if (scale * scaleX2 > cutterImageView.maxScale) {
									scale = cutterImageView.maxScale / scaleX2
								}
								cutterImageView.currentMatrix.set(savedMatrix)
								cutterImageView.currentMatrix.postScale(scale, scale, cutterImageView.midPoint.x, cutterImageView.midPoint.y)
							}
						}
					}
					5 -> {
						// A second finger saves the matrix and the midpoint of pointers 0 and 1,
						// and enters ZOOM, but only if the fingers are more than 10 apart.
						cutterImageView.oldDist = CutterImageView.spacing(event)
						if (cutterImageView.oldDist > 10f) {
							cutterImageView.savedMatrix.set(cutterImageView.currentMatrix)
							cutterImageView.midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2)
							cutterImageView.touchMode = CutterImageView.TouchMode.ZOOM
						}
					}
					// After UP or POINTER_UP the mode is NONE, so further moves do nothing until a
					// new finger-down.
					1, 6 -> cutterImageView.touchMode = CutterImageView.TouchMode.NONE
				}
				imageView.setImageMatrix(cutterImageView.currentMatrix)
				// Returning true consumes ACTION_DOWN, which lets the view keep receiving the rest
				// of the gesture.
				true
			}
		}
	}
}
