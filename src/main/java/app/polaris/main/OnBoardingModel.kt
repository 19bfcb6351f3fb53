package app.polaris.main

import android.view.View
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.overlay.BalloonOverlayShape

/**
 * Внутренний класс, представляющий информацию для одного этапа тура.
 */
data class OnBoardingModel(
  val anchorView: View, // View, к которой привязывается подсказка
  val arrowOrientation: ArrowOrientation, // Ориентация стрелки подсказки
  val balloonOverlayShape: BalloonOverlayShape, // Форма наложения подсказки
  val title: String, // Заголовок подсказки
  val description: String, // Описание подсказки
  val isFirstBalloon: Boolean, // Флаг, указывающий, является ли это первой подсказкой
  val isLastBalloon: Boolean // Флаг, указывающий, является ли это последней подсказкой
)
