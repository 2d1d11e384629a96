package com.cyvirio.ace.acone.parameter;

/**
 * 상품등장 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsAppearProductEvent extends IACParamsTrackEvent {
    /** 상품의 ID를 반환합니다. */
    public String getProductID();

    /** 상품의 이름을 반환합니다. */
    public String getProductName();

    /** 상품의 가격을 반환합니다. */
    public String getProductPrice();

    /** 상품 등록 회원의 ID(이메일)를 반환합니다. */
    public String getMemberID();

    /** 상품이 속한 카테고리입니다. */
    public String getProductCategoryName();
}
