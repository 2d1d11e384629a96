package com.lwkandroid.imagepicker;

/**
 * The type R.
 */
public final class R {
	private R() {}

	/**
	 * The type Anim.
	 */
	public static final class anim {
		private anim() {}
		/**
		 * The constant imagepicker_actionbar_dismiss.
		 */
		public static int imagepicker_actionbar_dismiss=0x7f01001d;
		/**
		 * The constant imagepicker_actionbar_show.
		 */
		public static int imagepicker_actionbar_show=0x7f01001e;
		/**
		 * The constant imagepicker_bottom_dismiss.
		 */
		public static int imagepicker_bottom_dismiss=0x7f01001f;
		/**
		 * The constant imagepicker_bottom_show.
		 */
		public static int imagepicker_bottom_show=0x7f010020;
		/**
		 * The constant imagepicker_pop_slide_in.
		 */
		public static int imagepicker_pop_slide_in=0x7f010021;
		/**
		 * The constant imagepicker_pop_slide_out.
		 */
		public static int imagepicker_pop_slide_out=0x7f010022;
	}
	/**
	 * The type Color.
	 */
	public static final class color {
		private color() {}
		/**
		 * The constant actionbar_preview_colorlist.
		 */
		public static int actionbar_preview_colorlist=0x7f05001b;
		/**
		 * The constant imagepicker_actionbar.
		 */
		public static int imagepicker_actionbar=0x7f050077;
		/**
		 * The constant imagepicker_camera_bg_normal.
		 */
		public static int imagepicker_camera_bg_normal=0x7f050078;
		/**
		 * The constant imagepicker_camera_bg_pressed.
		 */
		public static int imagepicker_camera_bg_pressed=0x7f050079;
		/**
		 * The constant imagepicker_preview_enable.
		 */
		public static int imagepicker_preview_enable=0x7f05007a;
		/**
		 * The constant imagepicker_preview_unenable.
		 */
		public static int imagepicker_preview_unenable=0x7f05007b;
		/**
		 * The constant imagepicker_statusbar.
		 */
		public static int imagepicker_statusbar=0x7f05007c;
		/**
		 * The constant imagepicker_text_gray.
		 */
		public static int imagepicker_text_gray=0x7f05007d;
		/**
		 * The constant imagepicker_text_transwhite.
		 */
		public static int imagepicker_text_transwhite=0x7f05007e;
		/**
		 * The constant imagepicker_text_white.
		 */
		public static int imagepicker_text_white=0x7f05007f;
		/**
		 * The constant imagepicker_transblack_50.
		 */
		public static int imagepicker_transblack_50=0x7f050080;
		/**
		 * The constant imagepicker_transblack_75.
		 */
		public static int imagepicker_transblack_75=0x7f050081;
		/**
		 * The constant imagepicker_transblack_90.
		 */
		public static int imagepicker_transblack_90=0x7f050082;
		/**
		 * The constant imagepicker_transparent.
		 */
		public static int imagepicker_transparent=0x7f050083;
	}
	/**
	 * The type Dimen.
	 */
	public static final class dimen {
		private dimen() {}
		/**
		 * The constant activity_horizontal_margin.
		 */
		public static int activity_horizontal_margin=0x7f060051;
		/**
		 * The constant activity_vertical_margin.
		 */
		public static int activity_vertical_margin=0x7f060052;
		/**
		 * The constant imagepicker_actionbar_height.
		 */
		public static int imagepicker_actionbar_height=0x7f06009e;
		/**
		 * The constant imagepicker_bottomview_height.
		 */
		public static int imagepicker_bottomview_height=0x7f06009f;
		/**
		 * The constant imagepicker_floder_label_size.
		 */
		public static int imagepicker_floder_label_size=0x7f0600a0;
		/**
		 * The constant imagepicker_floder_list_margin.
		 */
		public static int imagepicker_floder_list_margin=0x7f0600a1;
		/**
		 * The constant imagepicker_floder_listitem_height.
		 */
		public static int imagepicker_floder_listitem_height=0x7f0600a2;
		/**
		 * The constant imagepicker_floder_listitem_img_height.
		 */
		public static int imagepicker_floder_listitem_img_height=0x7f0600a3;
		/**
		 * The constant imagepicker_floder_listitem_img_width.
		 */
		public static int imagepicker_floder_listitem_img_width=0x7f0600a4;
		/**
		 * The constant imagepicker_floder_listitem_padding.
		 */
		public static int imagepicker_floder_listitem_padding=0x7f0600a5;
		/**
		 * The constant imagepicker_floder_pop_height.
		 */
		public static int imagepicker_floder_pop_height=0x7f0600a6;
		/**
		 * The constant imagepicker_padding.
		 */
		public static int imagepicker_padding=0x7f0600a7;
		/**
		 * The constant imagepicker_text_size.
		 */
		public static int imagepicker_text_size=0x7f0600a8;
		/**
		 * The constant imagepicker_title_size.
		 */
		public static int imagepicker_title_size=0x7f0600a9;
	}
	/**
	 * The type Drawable.
	 */
	public static final class drawable {
		private drawable() {}
		/**
		 * The constant btn_imagepicker_ok_disabale.
		 */
		public static int btn_imagepicker_ok_disabale=0x7f07008d;
		/**
		 * The constant btn_imagepicker_ok_normal.
		 */
		public static int btn_imagepicker_ok_normal=0x7f07008e;
		/**
		 * The constant btn_imagepicker_ok_pressed.
		 */
		public static int btn_imagepicker_ok_pressed=0x7f07008f;
		/**
		 * The constant ck_imagepicker_detail_normal.
		 */
		public static int ck_imagepicker_detail_normal=0x7f070094;
		/**
		 * The constant ck_imagepicker_detail_selected.
		 */
		public static int ck_imagepicker_detail_selected=0x7f070095;
		/**
		 * The constant ck_imagepicker_grid_normal.
		 */
		public static int ck_imagepicker_grid_normal=0x7f070096;
		/**
		 * The constant ck_imagepicker_grid_selected.
		 */
		public static int ck_imagepicker_grid_selected=0x7f070097;
		/**
		 * The constant glide_default_picture.
		 */
		public static int glide_default_picture=0x7f0700b0;
		/**
		 * The constant ic_imagepicker_arrow_left.
		 */
		public static int ic_imagepicker_arrow_left=0x7f0700c0;
		/**
		 * The constant ic_imagepicker_bottomlabel.
		 */
		public static int ic_imagepicker_bottomlabel=0x7f0700c1;
		/**
		 * The constant ic_imagepicker_griditem_camera.
		 */
		public static int ic_imagepicker_griditem_camera=0x7f0700c2;
		/**
		 * The constant imagepicker_actionbar_menu_selector.
		 */
		public static int imagepicker_actionbar_menu_selector=0x7f0700d7;
		/**
		 * The constant imagepicker_bottomview_text_selector.
		 */
		public static int imagepicker_bottomview_text_selector=0x7f0700d8;
		/**
		 * The constant imagepicker_btn_ok_bg_selector.
		 */
		public static int imagepicker_btn_ok_bg_selector=0x7f0700d9;
		/**
		 * The constant imagepicker_btn_ok_tv_selector.
		 */
		public static int imagepicker_btn_ok_tv_selector=0x7f0700da;
		/**
		 * The constant imagepicker_camera_bg_selector.
		 */
		public static int imagepicker_camera_bg_selector=0x7f0700db;
		/**
		 * The constant imagepicker_ck_pager_selector.
		 */
		public static int imagepicker_ck_pager_selector=0x7f0700dc;
		/**
		 * The constant imagepicker_shape_rect_50.
		 */
		public static int imagepicker_shape_rect_50=0x7f0700dd;
		/**
		 * The constant imagepicker_shape_rect_75.
		 */
		public static int imagepicker_shape_rect_75=0x7f0700de;
		/**
		 * The constant imagepicker_shape_rect_90.
		 */
		public static int imagepicker_shape_rect_90=0x7f0700df;
		/**
		 * The constant imagepicker_shape_rect_transparent.
		 */
		public static int imagepicker_shape_rect_transparent=0x7f0700e0;
	}
	/**
	 * The type Id.
	 */
	public static final class id {
		private id() {}
		/**
		 * The constant acb_image_data.
		 */
		public static int acb_image_data=0x7f08000e;
		/**
		 * The constant acb_image_pager.
		 */
		public static int acb_image_pager=0x7f08000f;
		/**
		 * The constant activity_imaeg_crop.
		 */
		public static int activity_imaeg_crop=0x7f080048;
		/**
		 * The constant activity_image_data.
		 */
		public static int activity_image_data=0x7f080049;
		/**
		 * The constant activity_image_pager.
		 */
		public static int activity_image_pager=0x7f08004a;
		/**
		 * The constant btn_crop_cancel.
		 */
		public static int btn_crop_cancel=0x7f080074;
		/**
		 * The constant btn_crop_confirm.
		 */
		public static int btn_crop_confirm=0x7f080075;
		/**
		 * The constant btn_image_data_ok.
		 */
		public static int btn_image_data_ok=0x7f080076;
		/**
		 * The constant btn_image_pager_ok.
		 */
		public static int btn_image_pager_ok=0x7f080077;
		/**
		 * The constant cab_imagepicker_gridactivity.
		 */
		public static int cab_imagepicker_gridactivity=0x7f080079;
		/**
		 * The constant ck_image_pager.
		 */
		public static int ck_image_pager=0x7f08008c;
		/**
		 * The constant ck_imagepicker_grid_content.
		 */
		public static int ck_imagepicker_grid_content=0x7f08008d;
		/**
		 * The constant cv_crop.
		 */
		public static int cv_crop=0x7f0800a6;
		/**
		 * The constant fl_image_data_bottom.
		 */
		public static int fl_image_data_bottom=0x7f0800e3;
		/**
		 * The constant fl_image_data_camera.
		 */
		public static int fl_image_data_camera=0x7f0800e4;
		/**
		 * The constant fl_image_pager_bottom.
		 */
		public static int fl_image_pager_bottom=0x7f0800e5;
		/**
		 * The constant gv_image_data.
		 */
		public static int gv_image_data=0x7f0800f5;
		/**
		 * The constant img_floder_listitem_firstImg.
		 */
		public static int img_floder_listitem_firstImg=0x7f080107;
		/**
		 * The constant img_floder_pop_listitem_selected.
		 */
		public static int img_floder_pop_listitem_selected=0x7f080108;
		/**
		 * The constant img_imagepicker_grid_content.
		 */
		public static int img_imagepicker_grid_content=0x7f080109;
		/**
		 * The constant ll_image_data_bottom_floder.
		 */
		public static int ll_image_data_bottom_floder=0x7f080121;
		/**
		 * The constant lv_image_floder_pop.
		 */
		public static int lv_image_floder_pop=0x7f080126;
		/**
		 * The constant pgb_image_data.
		 */
		public static int pgb_image_data=0x7f080197;
		/**
		 * The constant sfv_imagepicker_camera_perview.
		 */
		public static int sfv_imagepicker_camera_perview=0x7f0801ca;
		/**
		 * The constant tv_floder_pop_listitem_name.
		 */
		public static int tv_floder_pop_listitem_name=0x7f080232;
		/**
		 * The constant tv_floder_pop_listitem_num.
		 */
		public static int tv_floder_pop_listitem_num=0x7f080233;
		/**
		 * The constant tv_image_data_bottom_flodername.
		 */
		public static int tv_image_data_bottom_flodername=0x7f080234;
		/**
		 * The constant tv_imagepicker_actionbar_back.
		 */
		public static int tv_imagepicker_actionbar_back=0x7f080235;
		/**
		 * The constant tv_imagepicker_actionbar_preview.
		 */
		public static int tv_imagepicker_actionbar_preview=0x7f080236;
		/**
		 * The constant tv_imagepicker_actionbar_title.
		 */
		public static int tv_imagepicker_actionbar_title=0x7f080237;
		/**
		 * The constant vp_image_pager.
		 */
		public static int vp_image_pager=0x7f08024a;
		/**
		 * The constant vs_image_data.
		 */
		public static int vs_image_data=0x7f08024b;
	}
	/**
	 * The type Layout.
	 */
	public static final class layout {
		private layout() {}
		/**
		 * The constant activity_image_crop.
		 */
		public static int activity_image_crop=0x7f0b001c;
		/**
		 * The constant activity_image_data.
		 */
		public static int activity_image_data=0x7f0b001d;
		/**
		 * The constant activity_image_pager.
		 */
		public static int activity_image_pager=0x7f0b001e;
		/**
		 * The constant layout_image_data_camera_listitem.
		 */
		public static int layout_image_data_camera_listitem=0x7f0b003a;
		/**
		 * The constant layout_image_data_content_listitem.
		 */
		public static int layout_image_data_content_listitem=0x7f0b003b;
		/**
		 * The constant layout_image_data_grid.
		 */
		public static int layout_image_data_grid=0x7f0b003c;
		/**
		 * The constant layout_image_floder_listitem.
		 */
		public static int layout_image_floder_listitem=0x7f0b003d;
		/**
		 * The constant layout_image_floder_pop.
		 */
		public static int layout_image_floder_pop=0x7f0b003e;
		/**
		 * The constant layout_image_picker_actionbar.
		 */
		public static int layout_image_picker_actionbar=0x7f0b003f;
		/**
		 * The constant layout_imagepicker_camera.
		 */
		public static int layout_imagepicker_camera=0x7f0b0040;
	}
	/**
	 * The type String.
	 */
	public static final class string {
		private string() {}
		/**
		 * The constant btn_imagepicker_ok.
		 */
		public static int btn_imagepicker_ok=0x7f100026;
		/**
		 * The constant dialog_imagepicker_permission_camera_message.
		 */
		public static int dialog_imagepicker_permission_camera_message=0x7f100049;
		/**
		 * The constant dialog_imagepicker_permission_camera_nerver_ask_message.
		 */
		public static int dialog_imagepicker_permission_camera_nerver_ask_message=0x7f10004a;
		/**
		 * The constant dialog_imagepicker_permission_confirm.
		 */
		public static int dialog_imagepicker_permission_confirm=0x7f10004b;
		/**
		 * The constant dialog_imagepicker_permission_nerver_ask_cancel.
		 */
		public static int dialog_imagepicker_permission_nerver_ask_cancel=0x7f10004c;
		/**
		 * The constant dialog_imagepicker_permission_nerver_ask_confirm.
		 */
		public static int dialog_imagepicker_permission_nerver_ask_confirm=0x7f10004d;
		/**
		 * The constant dialog_imagepicker_permission_sdcard_message.
		 */
		public static int dialog_imagepicker_permission_sdcard_message=0x7f10004e;
		/**
		 * The constant dialog_imagepicker_permission_sdcard_nerver_ask_message.
		 */
		public static int dialog_imagepicker_permission_sdcard_nerver_ask_message=0x7f10004f;
		/**
		 * The constant dialog_imagepicker_permission_title.
		 */
		public static int dialog_imagepicker_permission_title=0x7f100050;
		/**
		 * The constant error_can_not_takephoto.
		 */
		public static int error_can_not_takephoto=0x7f100052;
		/**
		 * The constant error_imagepicker_lack_params.
		 */
		public static int error_imagepicker_lack_params=0x7f100054;
		/**
		 * The constant error_imagepicker_scanfail.
		 */
		public static int error_imagepicker_scanfail=0x7f100055;
		/**
		 * The constant error_no_camera.
		 */
		public static int error_no_camera=0x7f100056;
		/**
		 * The constant error_no_sdcard.
		 */
		public static int error_no_sdcard=0x7f100057;
		/**
		 * The constant imagepicker_all_image_folder.
		 */
		public static int imagepicker_all_image_folder=0x7f10006a;
		/**
		 * The constant imagepicker_back.
		 */
		public static int imagepicker_back=0x7f10006b;
		/**
		 * The constant imagepicker_crop_cancel.
		 */
		public static int imagepicker_crop_cancel=0x7f10006c;
		/**
		 * The constant imagepicker_crop_decode_fail.
		 */
		public static int imagepicker_crop_decode_fail=0x7f10006d;
		/**
		 * The constant imagepicker_crop_dialog.
		 */
		public static int imagepicker_crop_dialog=0x7f10006e;
		/**
		 * The constant imagepicker_crop_ok.
		 */
		public static int imagepicker_crop_ok=0x7f10006f;
		/**
		 * The constant imagepicker_crop_save_fail.
		 */
		public static int imagepicker_crop_save_fail=0x7f100070;
		/**
		 * The constant imagepicker_folder_image_num.
		 */
		public static int imagepicker_folder_image_num=0x7f100071;
		/**
		 * The constant imagepicker_pager_selected.
		 */
		public static int imagepicker_pager_selected=0x7f100072;
		/**
		 * The constant imagepicker_pager_title_count.
		 */
		public static int imagepicker_pager_title_count=0x7f100073;
		/**
		 * The constant imagepicker_preview.
		 */
		public static int imagepicker_preview=0x7f100074;
		/**
		 * The constant imagepicker_title_select_image.
		 */
		public static int imagepicker_title_select_image=0x7f100075;
		/**
		 * The constant imagepicker_title_take_photo.
		 */
		public static int imagepicker_title_take_photo=0x7f100076;
		/**
		 * The constant toast_imagepicker_permission_denied.
		 */
		public static int toast_imagepicker_permission_denied=0x7f1000fe;
		/**
		 * The constant warning_imagepicker_max_num.
		 */
		public static int warning_imagepicker_max_num=0x7f100101;
		/**
		 * The constant warning_imagepicker_permission_camera_denied.
		 */
		public static int warning_imagepicker_permission_camera_denied=0x7f100102;
		/**
		 * The constant warning_imagepicker_permission_sdcard_denied.
		 */
		public static int warning_imagepicker_permission_sdcard_denied=0x7f100103;
	}
	/**
	 * The type Style.
	 */
	public static final class style {
		private style() {}
		/**
		 * The constant BtnOkStyle.
		 */
		public static int BtnOkStyle=0x7f110123;
		/**
		 * The constant CropBtnStyle.
		 */
		public static int CropBtnStyle=0x7f110127;
		/**
		 * The constant FloderPopAnimStyle.
		 */
		public static int FloderPopAnimStyle=0x7f11012a;
	}
	/**
	 * The type Xml.
	 */
	public static final class xml {
		private xml() {}
		/**
		 * The constant ip_cache_path.
		 */
		public static int ip_cache_path=0x7f130004;
		/**
		 * The constant ip_external_cache_path.
		 */
		public static int ip_external_cache_path=0x7f130005;
		/**
		 * The constant ip_external_files_path.
		 */
		public static int ip_external_files_path=0x7f130006;
		/**
		 * The constant ip_external_path.
		 */
		public static int ip_external_path=0x7f130007;
		/**
		 * The constant ip_files_path.
		 */
		public static int ip_files_path=0x7f130008;
	}
}
