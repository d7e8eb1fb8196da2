package app.driver.callbacks

import app.trip.ui.CarManufacturerAdapter
import com.app.pickapp.driver.models.CarModel

/** The car-model spinner's adapter: the manufacturer spinner's, for car models. */
typealias CarSpinnerAdapter = CarManufacturerAdapter<CarModel>
