/*
 * Shows a contact image with a label, a name and a second line, and lets the user replace the
 * image with a cropped photo from the camera or the album. setFieldDescript hooks this view into
 * the host MultiMediaActivity's photo callbacks, and taps start a pick only after
 * setFieldReadOnly(false) attaches the click listeners. A cropped photo sets a local path and its
 * FileDALEx record. uploadIcon later pushes that file and stores the server URL on the image, and
 * getFieldValue returns that URL.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.IContentLimit;
import net.quarora.crm.widget.imageview.IconImageView;

public class ContentIcon extends LinearLayout implements IContent, View.OnClickListener {
	
	public final static int FieldType = 17;

	private boolean isAllowEmpty = true;
	
	private TextView tv_label, tv_name, tv_text2;
	private IconImageView iv_icon;
	private FieldDescriptDALEx descript;
	private MultiMediaActivity activity;
	
	public ContentIcon(Context context) {
		super(context);
		this.init();
	}

	public ContentIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	private void init(){
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.layout_iconview, this);
		this.tv_label = (TextView) findViewById(R.id.layout_iconview_label);
		this.tv_name = (TextView) findViewById(R.id.layout_iconview_name);
		this.tv_text2 = (TextView) findViewById(R.id.layout_iconview_text2);
		this.iv_icon = (IconImageView) findViewById(R.id.layout_iconview_icon);
		iv_icon.setImageResource(R.drawable.img_contact_default);
	}
	
	public void setText2(String text){
		this.tv_text2.setText(text);
		// An empty text hides the second line fully, so it takes no space.
		if(TextUtils.isEmpty(text))
			this.tv_text2.setVisibility(View.GONE);
		else
			this.tv_text2.setVisibility(View.VISIBLE);
	}
	public void setName(String name){
		this.tv_name.setText(name);
	}
	public void setLabel(String label){
		this.tv_label.setText(label);
		this.tv_label.setVisibility(View.VISIBLE);
	}
	public void setIcon(String localPath, Bitmap bitmap, FileDALEx fileDALEx){
		this.iv_icon.setIcon(localPath, bitmap);
		// Kept for uploadIcon, which needs the file record behind the new local path.
		this.fileDALEx = fileDALEx;
	}
	public TextView getLabel(){
		return this.tv_label;
	}

	@Override
	public String getFieldValue() {
		return this.iv_icon.getIconUrl();
	}
	public void setFieldValue(String value) {
		// An empty value leaves the current image in place, including the default one.
		if(!TextUtils.isEmpty(value))
			iv_icon.setIcon(value);
	}
	@Override
	public String fieldValidate() {
		if(!this.isAllowEmpty){
			
		}
		return "";
	}
	public void setFieldDescript(FieldDescriptDALEx descript) {
		this.descript = descript;
		System.out.println("------- icon set descript -------");
		// The host context must be a MultiMediaActivity. Registering photoListener sends cropped
		// photos back to this view.
		this.activity = (MultiMediaActivity) this.getContext();
		activity.setOnPhotoListener(photoListener);
	}
	/**
	 * iv_icon ends with the opposite of isReadOnly on purpose: in a read-only field a tap on the
	 * image opens its preview, and in an editable one the preview is off and a tap picks a photo.
	 */
	public IContentLimit setFieldReadOnly(boolean isReadOnly) {
		this.iv_icon.setReadOnly(isReadOnly);
		if(isReadOnly){
			this.tv_name.setVisibility(View.VISIBLE);
			this.tv_label.setVisibility(View.GONE);
			
			this.iv_icon.setReadOnly(false);
		}
		else{
			this.iv_icon.setReadOnly(true);
			this.tv_name.setVisibility(View.GONE);
			this.tv_label.setVisibility(View.VISIBLE);
			
			setOnClickListener(this);
			iv_icon.setOnClickListener(this);
		}
		return this;
	}
	@Override
	public IContentLimit setFieldMaxLength(int maxLength) {
		return this;
	}
	@Override
	public IContentLimit setFieldAllowEmpty(boolean isAllowEmpty) {
		this.isAllowEmpty = isAllowEmpty;
		return this;
	}

	@Override
	public void setVCardValue(String[] vcardValue) {
		
	}

	/**
	 * The file record of the latest cropped photo. It is null until one arrives.
	 */
	private FileDALEx fileDALEx;
	
	// return: upload status
	public boolean uploadIcon(){
		// Only a non-empty local path counts as a new image. For example, with a record, a query
		// result of "200", an empty URL and an upload result of "200", the URL is set and the
		// result is true.
		boolean status = false;
		boolean isAddedNewIcon = !TextUtils.isEmpty(this.iv_icon.getLocalPath());
		if(isAddedNewIcon){
			if(this.fileDALEx != null){
				FileService entity = new FileService();
				String fileResult = entity.fileQuery(this.fileDALEx);
				if("200".equals(fileResult)){
					this.fileDALEx = FileDALEx.get().queryById(this.fileDALEx.getFileid());
					// If the refreshed record has no URL yet, the file is uploaded and then
					// reloaded. Otherwise the URL it already has is reused.
					if(this.fileDALEx.getUrl() == null || TextUtils.isEmpty(this.fileDALEx.getUrl())){
						// 上传文件
						System.out.println("文件准备上传");
						String uploadResult = entity.fileUpload(this.fileDALEx);
						if(uploadResult != null && uploadResult.equals("200")){
							this.fileDALEx = FileDALEx.get().queryById(this.fileDALEx.getFileid());
							this.iv_icon.setIconUrl(this.fileDALEx.getUrl());
							status = true;
						}
					} else{
						System.out.println("文件已上传，有返回文件url");
						this.iv_icon.setIconUrl(this.fileDALEx.getUrl());
						status = true;
					}
				} else
					System.out.println("查询文件信息失败,文件无法上传");
			}
		}
		
		// The same as !isAddedNewIcon || status: true when nothing new was added. A new image with
		// no record, a failed query or a failed upload gives false.
		if((isAddedNewIcon && status) || !isAddedNewIcon)
			status = true;
		
		return status;
	}
	
	@Override
	public void onClick(View v) {
		this.requestFocus();
		MultiMediaActivity activity = (MultiMediaActivity) getContext();
		// A photo pick needs a mounted SD card and enough free memory, or a low-memory tip shows
		// instead. descript must already be set, because its field name goes with the request.
		if(FileUtils.checkSDcard() && FileUtils.hasEnoughMemory()){
			activity.doPickPhotoAction(true, true, new String[]{}, 1, descript.getXwfieldname());
		}
		else
			FileUtils.tipUnEnoughMemory(getContext());
	}
	
	/**
	 * Only the crop callbacks update the icon. Plain album and camera results are ignored here.
	 */
	private MultiMediaActivity.OnPhotoListener photoListener = new MultiMediaActivity.OnPhotoListener() {
		
		@Override
		public void onSelectedAlbum(String[] photoids, String[] uris) {}
		
		@Override
		public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {
			setIcon(fileDALEx.getPath(), bitmap, fileDALEx);
		}
		
		@Override
		public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {
			setIcon(fileDALEx.getPath(), bitmap, fileDALEx);
		}
		
		@Override
		public void onCamera(String photoid, String uris) {}
	};
		
	@Override
	public FieldDescriptDALEx getFieldDescript() {
		return descript;
	}

	@Override
	public void setFieldHint(String hint) {
		
	}
	
}
