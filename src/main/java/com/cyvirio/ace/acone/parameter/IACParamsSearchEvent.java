package com.cyvirio.ace.acone.parameter;

/**
 * 검색 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsSearchEvent extends IACParamsTrackEvent {
    /** 검색했던 키워드를 반환합니다. */
    public String getKeyword();
}
