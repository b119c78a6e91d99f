/*
 * Static helpers reached through the companion object, covering several tasks: stripping numbered
 * bracket suffixes, and turning HTML into TextView text or plain strings. Others keep values in
 * the private "SharedPref" preferences file and map a stored font choice to a text size. The rest
 * wrap search hits in coloured font tags and decide from a saved timestamp whether an ad is due.
 * Every preference helper opens that same file, so a setter's value is what its matching getter
 * reads. isAdsTime reads and also rewrites its timestamp, so each true result restarts the
 * interval.
 */
package ru.valretix.prikaz.services

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.Html
import android.widget.TextView
import ru.valretix.prikaz.R
import java.util.Date
import java.util.concurrent.TimeUnit

class ServiceClass {

    companion object {

        // обход формирует разное колличество повторений
        fun cleanScope( resultText: String) : String
        {
            //очищаем от скобок с числом
            var resulTxt = resultText
            // Removes " [1]", then " [2]", and so on up to " [99]", stopping at the first number
            // not present. For example, "a [1] b [2]" becomes "a b". All suffixes go only when
            // their numbers run from 1 without a gap, and each replace removes every copy of its
            // suffix.
            for (x in 1..99)
            {
                if (!resulTxt.contains(" [$x]"))
                {
                    break
                }

                resulTxt = resulTxt.replace(" [$x]", "")
            }
            return resulTxt
        }

        /**
         * On API 24 and above, Html.fromHtml is called with legacy mode, and below that with the
         * one-argument form; the view gets the resulting styled text.
         */
        fun setUnSpannableTextViewHTML(text: TextView, html: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else
            {
                text.text = Html.fromHtml(html)
            }
        }

        /**
         * Parses the same way as setUnSpannableTextViewHTML, then toString drops all styling,
         * leaving the visible text with tags removed and entities decoded.
         */
        fun getSequenceWithoutHTML(html: String) : String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
            } else
            {
                return Html.fromHtml(html).toString()
            }
        }

        /**
         * Gives -1 for a key never stored, which getTextSizeSetting sends to its medium default.
         */
        fun getSharedPrefInt(_tag: String, _context: Context) : Int {
            val sharedPref: SharedPreferences = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
            return sharedPref.getInt(_tag,-1)
        }

        fun getSharedPrefBoolean(_tag: String, _context: Context) : Boolean {
            val sharedPref: SharedPreferences = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
            return sharedPref.getBoolean(_tag,false)
        }

        /**
         * Gives 0 for an unset key, so on first use isAdsTime measures from the epoch and returns
         * true.
         */
        private fun getSharedPrefLong(tag: String, context: Context) : Long {
            val sharedPref: SharedPreferences = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
            return sharedPref.getLong(tag,0)
        }

        private fun setSharedPrefLong(tag: String, value: Long, context: Context) {
            val sharedPref : SharedPreferences = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
            val editor : SharedPreferences.Editor = sharedPref.edit()
            editor.putLong(tag, value)
            editor.apply()
        }

        fun setSharedPrefInt(_tag: String, _value: Int, _context: Context) {
            val sharedPref : SharedPreferences = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
            val editor : SharedPreferences.Editor = sharedPref.edit()
            editor.putInt(_tag, _value)
            editor.apply()
        }

        fun setSharedPrefBoolean(_tag: String, _value: Boolean, _context: Context) {
            val sharedPref : SharedPreferences = _context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
            val editor : SharedPreferences.Editor = sharedPref.edit()
            editor.putBoolean(_tag, _value)
            editor.apply()
        }

        /**
         * Maps the stored font choice 1, 2 or 3 to the SMALL, MEDIUM or LARGE integer resource and
         * returns it as a Float. Any other value, including -1 for an unset key, gives the medium
         * size; for example, a stored 3 returns LARGE_TEXT_SIZE.
         */
        fun getTextSizeSetting(context: Context) : Float {

            var size = 0

            when (ServiceClass.getSharedPrefInt(context.getString(R.string.FONT_SIZE_PREF), context)) {

                1 -> size = context.resources.getInteger(R.integer.SMALL_TEXT_SIZE)
                2 -> size = context.resources.getInteger(R.integer.MEDIUM_TEXT_SIZE)
                3 -> size = context.resources.getInteger(R.integer.LARGE_TEXT_SIZE)
                else -> {size = context.resources.getInteger(R.integer.MEDIUM_TEXT_SIZE)}
            }

             return size.toFloat()
        }


        // замена текста в HTML
        fun replaceSearchHTML (findText: String, text:String, isCaseInsensitive: Boolean) : String {

            // Wraps each match of findText in a #FFB300 font tag, keeping the matched text's own
            // case. For example, "ab" in "xAby" gives "x<font color='#FFB300'>Ab</font>y" when
            // case-insensitive, and "xAby" unchanged when case-sensitive.
            var newStr = text

            // An empty findText, or one longer than text, returns text unchanged without scanning.
            if (findText.isNotEmpty() && findText.length <= text.length) {

                var i = 0
                // The length is re-read on each pass because every match makes newStr longer.
                while (i < newStr.length) {
                    // чтение строки инащала
                    val newStrH = newStr.substring(i)
                    // если длина прочитаной меньше искомой то поиск закончен
                    if (newStrH.length < findText.length)
                        // Fewer characters remain than findText has, so no further match can start
                        // here or later.
                        break

                    // чтение строки началом нужной длины
                    val strH = newStr.substring(i, i + findText.length)

                    // подготовленый метод сравнивает чувствительность
                    val res = if (isCaseInsensitive) {
                        strH.equals(findText, true)
                    } else {
                        strH == findText
                    }


                    //если совпало то заменить
                    if (res)
                    {
                        // After splicing, i jumps past the whole inserted tag, so neither the new
                        // markup nor the wrapped text is scanned again. For example, a two-letter
                        // match at index 1 gives a 31-character tag, moving i from 1 to 32.
                        val strHD = "<font color='#FFB300'>$strH</font>"

                        val strLeft = newStr.substring(0, i)
                        val strRight = newStr.substring(i + findText.length)
                        newStr = strLeft + strHD + strRight
                        // сдвиг индекса за изменение строки
                        i += strHD.length
                    }
                    else
                    {
                        // A tag is passed over whole, so no markup lands inside it.
                        i = if (newStr[i] == '<' && newStr.indexOf('>', i) > i) newStr.indexOf('>', i) + 1 else i + 1
                    }
                }
            }
            // возвращаем измененную строку
            return newStr
        }

        // замена текста в HTML
        fun replaceSearchHardHTML (findText: String, text:String, isCaseInsensitive: Boolean) : String {

            // Same scan, matching and wrapping as replaceSearchHTML, step for step, so both return
            // the same string for the same arguments.
            var newStr = text

            if (findText.isNotEmpty() && findText.length <= text.length) {

                var i = 0
                while (i < newStr.length) {
                    // чтение строки инащала
                    val newStrH = newStr.substring(i)
                    // если длина прочитаной меньше искомой то поиск закончен
                    if (newStrH.length < findText.length)
                        break

                    // чтение строки началом нужной длины
                    val strH = newStr.substring(i, i + findText.length)

                    // подготовленый метод сравнивает чувствительность
                    val res = if (isCaseInsensitive) {
                        strH.equals(findText, true)
                    } else {
                        strH == findText
                    }


                    //если совпало то заменить
                    if (res)
                    {
                        val strHD = "<font color='#FFB300'>$strH</font>"

                        val strLeft = newStr.substring(0, i)
                        val strRight = newStr.substring(i + findText.length)
                        newStr = strLeft + strHD + strRight
                        // сдвиг индекса за изменение строки
                        i += strHD.length
                    }
                    else
                    {
                        // A tag is passed over whole, so no markup lands inside it.
                        i = if (newStr[i] == '<' && newStr.indexOf('>', i) > i) newStr.indexOf('>', i) + 1 else i + 1
                    }
                }
            }
            // возвращаем измененную строку
            return newStr
        }


        /**
         * Returns true, and saves the current time, when the seconds since the saved time are
         * exactly 0 or over 60; otherwise it returns false and keeps the saved time.
         */
        fun isAdsTime (context: Context) : Boolean {
            // если время по внутренней переменной меньше жесткого интервала то false
            val saveTime = getSharedPrefLong(context.getString(R.string.SAVE_ADS_INTERVAL), context)
            val date = Date().time
            // The millisecond gap is truncated to whole seconds: 59.9 s gives 59 and false, 61.2 s
            // gives 61 and true, and a gap under one second gives 0 and true.
            val diff = TimeUnit.MILLISECONDS.toSeconds(date - saveTime)

            // если с сохраненного времени прошло 0 секунд или более 60 секунд
            if(diff == 0L || diff > 60)
            {
                // сохраняется текущее время
                setSharedPrefLong(context.getString(R.string.SAVE_ADS_INTERVAL), date, context)

                // тогда время для рекламы
                return true
            }
            // в противном случае время для рекламы не пришло
            else
            return false
        }
    }
}
