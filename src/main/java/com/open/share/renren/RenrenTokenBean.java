/*
 * Renren token bean using only the fields inherited from TokenBean.
 */
package com.open.share.renren;

import com.open.share.TokenBean;

public class RenrenTokenBean extends TokenBean {
}
