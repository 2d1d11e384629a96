package com.cyvirio.ace.acone.parameter;

/**
 * 링크 클릭정보 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsTrackLinkEvent extends IACParamsTrackEvent {
    /**
     * 사용자가 클릭한 링크의 이름을 반환합니다.
     *
     * @return 사용자가 클릭한 링크의 이름
     */
    public String getLinkName();

    /** 사용자의 ID(이메일)을 반환합니다.
     *
     * @return 사용자의 ID(이메일) */
    public String getMemberID();
}
