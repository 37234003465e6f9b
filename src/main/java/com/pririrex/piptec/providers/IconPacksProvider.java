package com.pririrex.piptec.providers;

import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTable;

/**
 * The icons of the icon packs: one row per icon, with its group (pack index, -1 for none), display name
 * and drawable resource id.
 */
public class IconPacksProvider extends SimpleProvider {

    @Table("icon_packs")
    public interface IconPacks extends BaseTable {
        @Column(type = Column.Type.INTEGER)
        String GROUP_ID = "group_id";
        @Column(type = Column.Type.TEXT)
        String NAME = "name";
        /**
         * Resource ids can differ between builds of the app, so a stored id holds only for the
         * build that wrote the row.
         */
        @Column(type = Column.Type.INTEGER)
        String RES_ID = "res_id";
    }

    @Override
    protected String getDatabaseFileName() {
        return "icon_packs.sqlite";
    }
}
