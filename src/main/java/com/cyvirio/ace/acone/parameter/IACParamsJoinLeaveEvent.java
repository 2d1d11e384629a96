package com.cyvirio.ace.acone.parameter;

/**
 * 가입이나 탈퇴를 표현하는 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsJoinLeaveEvent extends IACParamsTrackEvent, IACParamsTypeBuilder {
    /**
     * 사용자의 ID를 반환합니다.
     *
     * @return 사용자의 ID(이메일) 정보
     */
    public String getUserID();
}
