package com.cyvirio.ace.acone.parameter;

/**
 * 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsTrackEvent extends IACParamsBuilder {
    /** 전송할 이벤트의 이름을 반환합니다. */
    public String getEventName();
}
