/*
 * Orders user-device entries by getAdmin in descending order, so higher admin values come first; a
 * null on either side counts as equal.
 */
package com.lenovo.homeedgeserver.model.comp;

import com.lenovo.homeedgeserver.model.serverapi.bean.OneServerUserDevice;

import java.util.Comparator;

public class OneUserComparator implements Comparator<OneServerUserDevice> {

    @Override
    public int compare(OneServerUserDevice user1, OneServerUserDevice user2) {
        if (user1 == null || user2 == null) {
            return 0;
        }
        return Integer.compare(user2.getAdmin(),user1.getAdmin());
    }
}
