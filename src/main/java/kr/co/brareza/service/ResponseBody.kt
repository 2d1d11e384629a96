/*
 * Holds six integer counts and a profile image string as immutable properties.
 */
package kr.co.brareza.service

class ResponseBody (
    val errandApplyCnt:Int,
    val errandCnt:Int,
    val applicantCnt:Int,
    val errandScheduleCnt:Int,
    val errandSupportCnt:Int,
    val chatCnt:Int,
    val profileImg:String,
)
