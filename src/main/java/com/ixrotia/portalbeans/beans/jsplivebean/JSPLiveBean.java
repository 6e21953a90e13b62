/*
 * Converts this obsolete bean into a JSPBean, copying the shared bean state with copyInto and
 * carrying over jsp_dir_name.
 */
package com.ixrotia.portalbeans.beans.jsplivebean;

import com.ixrotia.portalbeans.ObsoletePortalBean;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;

public class JSPLiveBean extends ObsoletePortalBean {

  //
  // Data members
  //

  static final long serialVersionUID = 1L;
  /**
   * Passed unchanged, null included, to the new bean's setJSPDirName.
   */
  protected String jsp_dir_name = null;

  public PortalBean convertTo(){
    final JSPBean bean = new JSPBean();
    copyInto(bean);
    bean.setJSPDirName(jsp_dir_name);
    return bean;
  }

}
