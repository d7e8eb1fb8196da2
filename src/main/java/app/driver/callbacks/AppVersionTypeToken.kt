package app.driver.callbacks

import com.app.pickapp.driver.models.AppVersionModel
import com.google.gson.reflect.TypeToken

/**
 * @file AppVersionTypeToken.kt
 * @brief 앱 버전 정보 JSON 파싱용 Type Token
 */
class AppVersionTypeToken : TypeToken<AppVersionModel>()
