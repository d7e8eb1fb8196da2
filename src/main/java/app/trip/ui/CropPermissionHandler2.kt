package app.trip.ui

import com.canhub.cropper.CropImageView

class CropPermissionHandler2(private val fragment: PaymentTypeFragment) : Function1<Any?, Unit> {
    override fun invoke(granted: Any?) {
        // Acts only when granted. A null or non-Boolean argument throws on this cast.
        if (granted as Boolean) {
            val b = d.d.a.j_2.a()
            b.b(CropImageView.Guidelines.ON)
            b.a.y = true
            b.c(fragment.requireContext(), fragment)
        }
    }
}
