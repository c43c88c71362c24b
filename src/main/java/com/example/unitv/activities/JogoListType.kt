/*
 * Gson type token for parsing a JSON array into List<MainActivity.JogoJson>.
 */
package com.example.unitv.activities

import com.google.gson.reflect.TypeToken

class JogoListType : TypeToken<List<MainActivity.JogoJson>>()
