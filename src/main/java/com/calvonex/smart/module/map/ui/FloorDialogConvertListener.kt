/*
 * Fills in a NiceDialog that asks whether to switch the map to another floor, and ties its buttons
 * to MapFragment. The tip text receives the floor number. The confirm button drives the fragment
 * through a fixed sequence: close any open back view, reset lastNum, click the floor's radio
 * button, call toggleFloor, then clear showDialog and dismiss. Cancel only clears showDialog and
 * dismisses.
 */
package com.calvonex.smart.module.map.ui

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.calvonex.smart.module.map.R
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

/**
 * floor is the number the dialog offers to switch to, used by both the tip text and the confirm
 * handler.
 */
class FloorDialogConvertListener(private val fragment: MapFragment, private val floor: Int) :
    ViewConvertListener() {

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        // Floor 4 fills the tip with -1 instead of its own number
        if(floor == 4){
            val tip = holder.getView<TextView>(R.id.tvFloor)
            tip.text = String.format(
                fragment._mActivity.resources.getString(R.string.map_other_floor_tip),
                (-1).toString(), (-1).toString()
            )
        }else{
            val tip = holder.getView<TextView>(R.id.tvFloor)
            // Both format arguments get the same number, so for floor 2 the string receives "2"
            // and "2".
            tip.text = String.format(
                fragment._mActivity.resources.getString(R.string.map_other_floor_tip),
                floor.toString(), floor.toString()
            )
        }

        val sure = holder.getView<TextView>(R.id.tvSure)
        sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The back control is clicked only while it is visible, so its own handler runs
                // before the floor changes.
                if (fragment.view!!.findViewById<ImageView>(R.id.ivBackClose).visibility == View.VISIBLE) {
                    fragment.view!!.findViewById<ImageView>(R.id.ivBackClose).performClick()
                }
                fragment.lastNum = -1
                // Floors 1 to 4 check their radio button, which switches the map. Any other
                // floor goes straight to toggleFloor.
                when (floor) {
                    1 -> fragment.view!!.findViewById<RadioButton>(R.id.rbFloor1)
                        .performClick()

                    2 -> fragment.view!!.findViewById<RadioButton>(R.id.rbFloor2)
                        .performClick()

                    3 -> fragment.view!!.findViewById<RadioButton>(R.id.rbFloor3)
                        .performClick()

                    4 -> fragment.view!!.findViewById<RadioButton>(R.id.rbFloor4)
                        .performClick()
                }
                // toggleFloor runs for every floor, after any radio click above.
                fragment.toggleFloor(floor)
                fragment.showDialog = false
                dialog.dismiss()
            }
        })
        val cancle = holder.getView<TextView>(R.id.tvCancle)
        cancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Like confirm, cancel clears showDialog before dismissing, but it changes nothing
                // else on the fragment.
                fragment.showDialog = false
                dialog.dismiss()
            }
        })
    }
}
