/*
 * Static entry point that starts the SDK and turns one parameter object into one TrackingApi call.
 * configure hands the whole configuration to ACESdkFacade.initialize. send reads the context from
 * the parameters and finds the first parameter interface the object implements, in a fixed order.
 * It then calls the matching TrackingApi method with that interface's getters. Every TrackingApi
 * call passes null as its last argument, and an object matching no branch sends nothing.
 */
package com.cyvirio.ace;

import android.content.Context;

import com.cyvirio.ace.acone.parameter.IACPairsTrackEvent;
import com.cyvirio.ace.acone.parameter.IACPairsTrackEventWithProduct;
import com.cyvirio.ace.acone.parameter.IACParamsAppearProductEvent;
import com.cyvirio.ace.acone.parameter.IACParamsBuilder;
import com.cyvirio.ace.acone.parameter.IACParamsBuyEvent;
import com.cyvirio.ace.acone.parameter.IACParamsCart;
import com.cyvirio.ace.acone.parameter.IACParamsJoinLeaveEvent;
import com.cyvirio.ace.acone.parameter.IACParamsLoginEvent;
import com.cyvirio.ace.acone.parameter.IACParamsSearchEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackLinkEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackTelEvent;
import com.cyvirio.ace.acone.parameter.TrackingApi;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEParamsType;
import com.cyvirio.ace.common.config.ACESdkFacade;
import com.cyvirio.android.acetm.common.internal.AceConfigImpl.EventIds;

/**
 * SDK 진입점: 설정(configure)과 이벤트 전송(send).
 */
public final class ACSDK {

    private ACSDK() {
    }

    /**
     * 주어진 설정으로 SDK 를 시작한다.
     *
     * @param configuration AceConfiguration 설정값
     */
    public static void configure(final AceConfiguration configuration) {
        // The configuration is passed on unchanged with null as the second argument, and this
        // class keeps no copy of it.
        ACESdkFacade.initialize(configuration, null);
    }

    /**
     * 파라미터 종류에 맞는 TrackingApi 계측을 실행한다. 하위 인터페이스를 먼저 확인하고, 같은 인터페이스를 쓰는
     * 종류는 getType() 으로 구분한다.
     *
     * @param params 전송할 파라미터
     */
    public static void send(final IACParamsBuilder params) {
        // Read before any branch, so a null params fails here, and every TrackingApi call below
        // gets this same context.
        final Context context = params.getContext();

        // The branches form an ordered chain, so an object implementing several of these
        // interfaces is handled only by the first match. Reordering them changes which call is
        // made: IACPairsTrackEventWithProduct is tested before IACPairsTrackEvent, and
        // IACParamsTrackEvent is tested last, so it only gets objects that no earlier interface
        // matched.
        if (params instanceof IACParamsCart) {
            final IACParamsCart cart = (IACParamsCart) params;
            // Maps the cart type to an event id: AddInCart gives EventIds.ADD_IN_CART,
            // DeleteInCart gives EventIds.DELETE_IN_CART, and any other type becomes 0, which is
            // still passed to trackProducts.
            final int source = cart.getType() == ACEParamsType.AddInCart ? EventIds.ADD_IN_CART : cart.getType() == ACEParamsType.DeleteInCart ? EventIds.DELETE_IN_CART : 0;
            TrackingApi.trackProducts(source, context, cart.getMemberID(), cart.getProducts(), null);
        } else if (params instanceof IACParamsBuyEvent) {
            final IACParamsBuyEvent buy = (IACParamsBuyEvent) params;
            // Same mapping for orders: BuyDone and BuyCancel pick their EventIds and anything else
            // becomes 0. trackOrder takes the source after the products, not first as
            // trackProducts does.
            final int source = buy.getType() == ACEParamsType.BuyDone ? EventIds.BUY_DONE : buy.getType() == ACEParamsType.BuyCancel ? EventIds.BUY_CANCEL : 0;
            TrackingApi.trackOrder(context, buy.getEventName(), buy.getMemberID(), buy.getPayMethodName(), buy.getOrderNumber(), buy.getProducts(), source, null);
        } else if (params instanceof IACParamsLoginEvent) {
            final IACParamsLoginEvent login = (IACParamsLoginEvent) params;
            TrackingApi.trackUserProfile(context, login.getEventName(), login.getUserID(), login.getAge(), login.getGender(), login.getMeritalStatus(), null);
        } else if (params instanceof IACParamsJoinLeaveEvent) {
            final IACParamsJoinLeaveEvent joinLeave = (IACParamsJoinLeaveEvent) params;
            // Only Join and Leave are handled, so a join-leave object of any other type sends
            // nothing. Join goes to trackUserIdentity and Leave to trackUserView.
            if (joinLeave.getType() == ACEParamsType.Join) {
                TrackingApi.trackUserIdentity(context, joinLeave.getEventName(), joinLeave.getUserID(), null);
            } else if (joinLeave.getType() == ACEParamsType.Leave) {
                TrackingApi.trackUserView(context, joinLeave.getEventName(), joinLeave.getUserID(), null);
            }
        } else if (params instanceof IACPairsTrackEventWithProduct) {
            final IACPairsTrackEventWithProduct pairs = (IACPairsTrackEventWithProduct) params;
            TrackingApi.trackPairsProducts(context, pairs.getEventName(), pairs.getPairs(), pairs.getProducts(), null);
        } else if (params instanceof IACPairsTrackEvent) {
            final IACPairsTrackEvent pairs = (IACPairsTrackEvent) params;
            // Pairs without products still go to trackPairsProducts, with null in the products
            // position.
            TrackingApi.trackPairsProducts(context, pairs.getEventName(), pairs.getPairs(), null, null);
        } else if (params instanceof IACParamsAppearProductEvent) {
            final IACParamsAppearProductEvent product = (IACParamsAppearProductEvent) params;
            TrackingApi.trackProductView(context, product.getEventName(), product.getMemberID(), product.getProductName(),
                    product.getProductCategoryName(), product.getProductID(), product.getProductPrice(), null);
        } else if (params instanceof IACParamsTrackLinkEvent) {
            final IACParamsTrackLinkEvent link = (IACParamsTrackLinkEvent) params;
            TrackingApi.trackLinkClick(context, link.getEventName(), link.getLinkName(), link.getMemberID(), null);
        } else if (params instanceof IACParamsTrackTelEvent) {
            final IACParamsTrackTelEvent tel = (IACParamsTrackTelEvent) params;
            TrackingApi.trackTelephone(context, tel.getEventName(), tel.getMemberID(), tel.getTel(), null);
        } else if (params instanceof IACParamsSearchEvent) {
            final IACParamsSearchEvent search = (IACParamsSearchEvent) params;
            TrackingApi.trackSearch(context, search.getEventName(), search.getKeyword(), null);
        } else if (params instanceof IACParamsTrackEvent) {
            // 그 밖의 이벤트는 페이지뷰로 계측한다.
            TrackingApi.trackPageView(context, ((IACParamsTrackEvent) params).getEventName(), null);
        }
    }
}
