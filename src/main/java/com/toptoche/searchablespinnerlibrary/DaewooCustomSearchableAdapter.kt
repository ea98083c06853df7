/*
 * A plain ArrayAdapter of strings that renders each item with the layout resource it is given.
 */
package com.toptoche.searchablespinnerlibrary

import android.content.Context
import android.widget.ArrayAdapter

class DaewooCustomSearchableAdapter(context: Context, resource: Int, items: ArrayList<String>) :
    ArrayAdapter<String>(context, resource, items)
