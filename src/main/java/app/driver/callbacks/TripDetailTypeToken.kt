package app.driver.callbacks

import com.app.pickapp.driver.models.TripDetailModel
import com.google.gson.reflect.TypeToken

/**
 * @file TripDetailTypeToken.kt
 * @brief 여행 상세 정보 JSON 파싱용 Type Token
 */
class TripDetailTypeToken : TypeToken<TripDetailModel>()
