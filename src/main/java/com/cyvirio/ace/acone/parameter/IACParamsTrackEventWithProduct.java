package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.ACProduct;

import java.util.List;

/**
 * 상품 파라미터 추가 생성을 지원하는 Interface
 */
public interface IACParamsTrackEventWithProduct extends IACParamsBuilder {
    /** 상품 리스트를 반환합니다.
     *
     * @return 전송시 포함시킬 상품 리스트 */
    public List<ACProduct> getProducts();
}
