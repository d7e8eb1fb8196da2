package app.driver.callbacks

import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.google.gson.reflect.TypeToken

/**
 * @file AddressLookUpResponseTypeToken.kt
 * @brief 주소 조회 응답 JSON 파싱용 Type Token (중복 정의 유의)
 */
class AddressLookUpResponseTypeToken : TypeToken<AddressLookUpResponseModel>()
