/*
 * Closes the logout confirmation dialog when its cancel button is pressed.
 */
package unnamed

import cn.pedant.SweetAlert.SweetAlertDialog

internal class LogoutDialogCancelListener(private val dialog: SweetAlertDialog) :
    SweetAlertDialog.OnSweetClickListener {
    override fun onClick(sweetAlertDialog: SweetAlertDialog) {
        dialog.dismiss()
    }
}
