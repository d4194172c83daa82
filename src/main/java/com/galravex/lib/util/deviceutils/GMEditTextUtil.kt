/*
 * Adds a filter that strips spaces from typed or pasted text.
 */
package com.galravex.lib.util.deviceutils

import android.text.InputFilter
import android.widget.EditText

object GMEditTextUtil {

    /**
     * 禁止输入空格（包括粘贴）
     */
    fun setEditTextInhibitInputSpace(editText: EditText) {
        val filter = InputFilter { source, start, end, _, _, _ ->
            val input = source.subSequence(start, end).toString()
            // Returning null keeps the input as is. Pasting "a b" inserts "ab".
            if (input.contains(" ")) input.replace(" ", "") else null
        }
        // Appends, so the filters already on the field stay in place.
        editText.filters = editText.filters + filter
    }
}
