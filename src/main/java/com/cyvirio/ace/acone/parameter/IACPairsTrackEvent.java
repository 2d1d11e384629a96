package com.cyvirio.ace.acone.parameter;

import java.util.Map;

/**
 * Map 자료형 추가 생성을 지원하는 Interface
 */
public interface IACPairsTrackEvent extends IACParamsTrackEvent{
    /** Param값으로 사용될 Map Obj을 반환합니다. */
    public Map<String, String> getPairs();
}
