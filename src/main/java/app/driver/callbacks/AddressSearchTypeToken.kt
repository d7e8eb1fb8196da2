package app.driver.callbacks

import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import com.google.gson.reflect.TypeToken

/**
 * @file AddressSearchTypeToken.kt
 * @brief 주소 검색 응답 JSON 파싱용 Type Token
 */
class AddressSearchTypeToken : TypeToken<AddressSearchResponseModel_FlightMap>()
