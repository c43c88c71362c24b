/*
 * Gson maps a JSON status reply onto this class: an expiry-alert flag plus two optional messages.
 */
package com.example.unitv.utils

import com.google.gson.annotations.SerializedName

internal data class AlertaStatusResponse(
    @SerializedName("alerta_vencimento_ativo") val alerta_vencimento_ativo: Boolean,
    @SerializedName("mensagem_vencimento_hoje") val mensagem_vencimento_hoje: String?,
    @SerializedName("mensagem_vencimento_dias") val mensagem_vencimento_dias: String?
)
