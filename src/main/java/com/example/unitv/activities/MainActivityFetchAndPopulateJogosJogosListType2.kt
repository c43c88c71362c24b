package com.example.unitv.activities

import com.google.gson.reflect.TypeToken

/**
 * Captures the same List<JogoJson> type as Type1; Gson gets the element type from either one.
 */
class MainActivityFetchAndPopulateJogosJogosListType2 : TypeToken<List<MainActivity.JogoJson>>()
