/*
 * Static entry points for custom-form records: adding, deleting, updating, fetching and searching.
 * Each call creates its request entity and returns its string result, with no state kept between
 * calls. The two keyword searches first wrap the keyword in a single text filter model and pass
 * it, with optional sort models, excluded ids and a ListPage, to CustomFormListEntity. Advanced
 * searches go to CustomFormAdvanceSearchEntity either as a prepared CustomizeFormSearchBean or as
 * separate condition and sort lists.
 */
package net.quarora.crm.data.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.customizeform.CustomFormAddEntity;
import net.quarora.crm.data.entity.customizeform.CustomFormAdvanceSearchEntity;
import net.quarora.crm.data.entity.customizeform.CustomFormDeleteEntity;
import net.quarora.crm.data.entity.customizeform.CustomFormFieldItemEntity;
import net.quarora.crm.data.entity.customizeform.CustomFormGetEntity;
import net.quarora.crm.data.entity.customizeform.CustomFormGetMItemEntity;
import net.quarora.crm.data.entity.customizeform.CustomFormListEntity;
import net.quarora.crm.data.entity.customizeform.CustomFormUpdateEntity;
import net.quarora.crm.data.model.customizeform.CustomizeFormSearchBean;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.listview.ListPage;

public class CustomizeFormService {

	/** 添加表单 **/
	public static String addForm(String formTag, Map<String, Object> contentMap) {
		CustomFormAddEntity entity = new CustomFormAddEntity();
		return entity.request(formTag, contentMap);
	}

	public static String deleteForm(String formTag, String uuid) {
		// The record to delete is named by formTag plus uuid, not by a content map.
		CustomFormDeleteEntity entity = new CustomFormDeleteEntity();
		return entity.request(formTag, uuid);
	}

	public static String updateForm(String formTag, Map<String, Object> contentMap) {
		CustomFormUpdateEntity customFormUpdateEntity = new CustomFormUpdateEntity();
		return customFormUpdateEntity.request(formTag, contentMap);
	}

	/** 通过id获取相应的表单详情 */
	public static String getForm(String formTag, Map<String, Object> customformid) {
		CustomFormGetEntity entity = new CustomFormGetEntity();
		return entity.request(formTag, customformid);
	}

	/**
	 * 搜索表单
	 * 
	 * @param formTag
	 *            表单id
	 * @param kewTag
	 *            表单key
	 * @param keyWords
	 *            搜索内容
	 * @param removeIds
	 *            排除的id
	 * @param listPage
	 *            分页实体
	 */
	public static String listSearch(String formTag, String kewTag, String keyWords, List<String> removeIds, ListPage listPage) {
		List<IFilterModel> filterBeanList = new ArrayList<>();
		// The anonymous subclass supplies toSql, which returns null here, so the filter carries
		// only the field key kewTag and the keyword value set below.
		IFilterModel filter = new AbstractFilterModel(null,kewTag, IFilterModel.InputMode.Text, "") {
			@Override
			public String toSql() {
				return null;
			}
		};
		filter.setValue(keyWords);
		filterBeanList.add(filter);
		CustomFormListEntity customFormListEntity = new CustomFormListEntity();
		// Passing null for the sort array leaves ordering to CustomFormListEntity.
		return customFormListEntity.request(formTag, filterBeanList, null, removeIds, listPage);
	}

	/** 高级查询 **/
	public static String advanceSearch(CustomizeFormSearchBean customizeFormSearchBean) {
		CustomFormAdvanceSearchEntity customFormAdvanceSearchEntity = new CustomFormAdvanceSearchEntity();
		return customFormAdvanceSearchEntity.request(customizeFormSearchBean);
	}

	/** 通用的高级查询入口 */
	public static String advanceSearch(String entityId, List<IFilterModel> conditionFilterModels, IFilterModel[] sortFilterModels, List<String> removeIds, ListPage listPage) {
		CustomFormAdvanceSearchEntity customFormAdvanceSearchEntity = new CustomFormAdvanceSearchEntity();
		return customFormAdvanceSearchEntity.request(entityId, conditionFilterModels, sortFilterModels, removeIds, listPage);
	}

	public static String competitorSearch(String competitorId, String keyWord, List<String> removeIds, ListPage listPage) {
		List<IFilterModel> filterBeanList = new ArrayList<>();
		// Unlike listSearch, the search field is fixed to xwcompetitorname and a sort is always
		// added.
		IFilterModel filter = new AbstractFilterModel(null, "xwcompetitorname", IFilterModel.InputMode.Text, "") {
			@Override
			public String toSql() {
				return null;
			}
		};
		filter.setValue(keyWord);
		filterBeanList.add(filter);
		IFilterModel[] sorts = new IFilterModel[1];
		sorts[0] = new AbstractFilterModel(null, "xwupdatetime", IFilterModel.InputMode.Select, "修改时间") {
			@Override
			public String toSql() {
				return null;
			}
		};
		// The sort model's value holds the whole order clause, field and direction, so results
		// come with the latest update first.
		sorts[0].setValue("xwupdatetime desc");
		CustomFormListEntity customFormListEntity = new CustomFormListEntity();
		return customFormListEntity.request(competitorId, filterBeanList, sorts, removeIds, listPage);
	}

	public static String getExpandmenuitem(String formId) {
		return new CustomFormGetMItemEntity().request(formId);
	}
	
	public static String getFormFieldItem(String formId, String fieldName, String searchKey) {
		// CustomFormFieldItemEntity is called statically here, unlike the other entities, which
		// are created per call.
		return CustomFormFieldItemEntity.request(formId, fieldName, searchKey);
	}
}
