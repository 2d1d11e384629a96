package com.cyvirio.ace.acone.parameter;

/**
 * 매출 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsBuyEvent extends IACParamsTrackEvent, IACParamsTrackEventWithProduct, IACParamsTypeBuilder {
    /** 해당 매출의 주문번호 반환합니다. */
    public String getOrderNumber();

    /** 주문 성공 후 회원의 ID(이메일)을 반환합니다. */
    public String getMemberID();

    /** 결제 방법을 반환합니다. */
    public String getPayMethodName();
}
