/*
 * Callback that hands over the Dependant whose edit action was chosen.
 */
package com.valreza.ticketing.interfaces

import com.valreza.ticketing.responses.Dependant

interface onEachDependantClick {
    fun onEditDependantClicked(dependant: Dependant)
}
