/*
 * Holds one integer field, all, which starts at zero.
 */
package com.elrenia.weatheralerts.models

class CloudsBO {
    var all: Int = 0
}
