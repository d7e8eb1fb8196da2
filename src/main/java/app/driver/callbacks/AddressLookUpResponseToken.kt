package app.driver.callbacks

import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.google.gson.reflect.TypeToken

/**
 * @file AddressLookUpResponseToken.kt
 * @brief 주소 조회 응답 JSON 파싱용 Type Token
 */
class AddressLookUpResponseToken : TypeToken<AddressLookUpResponseModel>()
