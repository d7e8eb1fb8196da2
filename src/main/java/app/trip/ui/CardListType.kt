/*
 * Type token for ArrayList<CardBean>, so Gson keeps the element type when it parses the card list.
 */
package app.trip.ui

import com.app.pickapp.driver.models.CardBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class CardListType : TypeToken<ArrayList<CardBean>>() {
}
