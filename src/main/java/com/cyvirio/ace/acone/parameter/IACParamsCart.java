package com.cyvirio.ace.acone.parameter;

/**
 * 장바구니 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsCart extends IACParamsTrackEventWithProduct, IACParamsTypeBuilder {
    /** 장바구니 담기 성공 후 회원의 ID(이메일)을 반환합니다. */
    public String getMemberID();
}
