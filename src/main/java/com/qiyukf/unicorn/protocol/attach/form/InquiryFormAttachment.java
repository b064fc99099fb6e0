package com.qiyukf.unicorn.protocol.attach.form;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;

import org.json.JSONObject;

/**
 * A filled inquiry form, as the user sends it: the form's id and title and the answers (JSON).
 */
public class InquiryFormAttachment extends YsfAttachmentBase {

    public InquiryFormAttachment() {
        super(INQUIRY_FORM);
    }

    public InquiryFormAttachment(JSONObject data) {
        super(data);
    }

    public void setFormId(long formId) {
        put("formId", formId);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setFormData(String formData) {
        put("formData", formData);
    }
}
