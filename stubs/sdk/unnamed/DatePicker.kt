package unnamed

import android.content.Context
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Stand-in for the Bigkoo date picker (com.bigkoo.pickerview.TimePickerView) in its year-month-day
 * form: three linked wheels (year, month, the days of that month) over OptionPicker; confirming
 * reports the picked date.
 */
class DatePicker(context: Context, type: DatePickerType) : OptionPicker<Int>(context) {
    enum class DatePickerType { YEAR_MONTH_DAY }

    fun interface OnDateSelectedListener { fun onDateSelected(date: Date) }

    private var startYear = 0

    fun setCyclic(cyclic: Boolean) = setCyclic(cyclic, cyclic, cyclic)

    /** The years from startYear to endYear, both included. */
    fun setRange(startYear: Int, endYear: Int) {
        this.startYear = startYear
        val years = (startYear..endYear).toList()
        val months = years.map { (1..12).toList() }
        val days = years.map { year -> (0..11).map { month -> (1..GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)).toList() } }
        setData(years, months, days, true)
    }

    fun setSelectedDate(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        setSelected(calendar.get(Calendar.YEAR) - startYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1)
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener) {
        setOnOptionSelectedListener { year, month, day -> listener.onDateSelected(GregorianCalendar(startYear + year, month, day + 1).time) }
    }
}
