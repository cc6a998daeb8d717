package com.telbenex.main.common.dtos

import unnamed.JsonKey

class ShareIncomeData : Data() {

    @JsonKey("income_sum")
    var incomeNum: Float = 0.00f

    @JsonKey("share_num")
    var shareNum: Int? = 0

    @JsonKey("invite_code")
    var inviteCode: String? = null

    @JsonKey("list")
    var list: List<ShareIncome>? = null
}
