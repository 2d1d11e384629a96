package com.cyvirio.ace.acone.parameter;

/**
 * Map·Product 연계 자료형 추가 생성을 지원하는 Interface
 */
public interface IACPairsTrackEventWithProduct extends IACPairsTrackEvent, IACParamsTrackEventWithProduct {
}
