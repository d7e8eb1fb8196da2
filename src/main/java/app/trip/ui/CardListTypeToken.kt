package app.trip.ui

import com.app.pickapp.driver.models.CardBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * Gson type token that keeps the ArrayList<CardBean> element type at runtime.
 */
class CardListTypeToken : TypeToken<ArrayList<CardBean>>()
