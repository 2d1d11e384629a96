package com.cyvirio.ace.acone.parameter;

/**
 * 전화번호 클릭 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsTrackTelEvent extends IACParamsTrackEvent {
    /** 클릭한 전화번호를 반환합니다. */
    public String getTel();

    /** 사용자의 ID(이메일)을 반환합니다. */
    public String getMemberID();
}
