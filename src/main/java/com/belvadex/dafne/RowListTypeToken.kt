/*
 * Captures the generic List<RowItem> type for deserializing row children.
 */
package com.belvadex.dafne

import com.google.gson.reflect.TypeToken

internal class RowListTypeToken : TypeToken<List<RowItem>>()
