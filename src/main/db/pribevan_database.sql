-- Schema of the local database that the app ships as src/main/assets/pribevan_database
-- (LoyaltyDatabase copies it on first use). Rebuild the asset with:
--   rm -f src/main/assets/pribevan_database && sqlite3 src/main/assets/pribevan_database < src/main/db/pribevan_database.sql
-- Column order follows the code's positional reads (SELECT * from commercial, pribevan_settings)
-- and the columns that flash_screen.addMissingColumns appends, in the order it appends them.
PRAGMA user_version = 5;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE commercial (ucid TEXT, profiler_type TEXT, profiler_rights TEXT, date_stamp TEXT,
  profiler_status TEXT, picture_date_stamp TEXT, imgname TEXT, text_color TEXT, bg_color TEXT,
  business_name TEXT, business_type TEXT, representative TEXT, title TEXT, phone_type TEXT,
  phone_value TEXT, email_type TEXT, email_value TEXT, address TEXT, blog TEXT, website TEXT,
  net_name TEXT, net_url TEXT, im_name TEXT, im_value TEXT, trading_hours TEXT, tag_name TEXT,
  tag_value TEXT, info_state TEXT, info_text TEXT, info_date TEXT, sales_state TEXT, sales_date TEXT,
  sales_length TEXT, facility_title TEXT, facility_description TEXT, sales_view_status TEXT,
  info_view_status TEXT, info_date_stamp TEXT, sales_date_stamp TEXT, website_name TEXT, bus_desc TEXT,
  recomend TEXT DEFAULT '', otherbr TEXT DEFAULT '', pos_points_customer TEXT DEFAULT '',
  pos_points_recommend TEXT DEFAULT '', pos_minimum_redeem TEXT DEFAULT '', pos_currency TEXT DEFAULT '',
  pos_temp_points TEXT DEFAULT '', pos_available_points TEXT DEFAULT '', pos_last_update TEXT DEFAULT '',
  create_order_page TEXT DEFAULT '0', stamps_type TEXT, stamps_reward TEXT, stamps_conditions TEXT);

CREATE TABLE personal (ucid TEXT, profiler_type TEXT, profiler_rights TEXT, date_stamp TEXT,
  profiler_status TEXT, first_name TEXT, middle_name TEXT, last_name TEXT, sex TEXT,
  personal_email1 TEXT, phone_values TEXT, picture TEXT, picture_stamp TEXT, personal_id TEXT);

CREATE TABLE corporate (ucid TEXT, profiler_type TEXT, profiler_status TEXT, picture_dat_stmp TEXT);

CREATE TABLE loyalty_program (id INTEGER PRIMARY KEY autoincrement, bus_ucid, reward_start, reward_expire,
  reward_type, reward_des, viewed_status, coupon_image, coupon_code, reward_id TEXT, discount_code TEXT,
  voucher_code TEXT, temp_code TEXT, temp_msg TEXT, flag TEXT);

CREATE TABLE stamps (id INTEGER PRIMARY KEY autoincrement, business_ucid, personal_ucid, stamps_id,
  stamps_set, stamps_redeemed, record_online, stamps_type, stamps_reward, stamps_conditions);

-- LanguageListAdapter reads default_page at position 10 and import_contacts at 11.
CREATE TABLE pribevan_settings (id TEXT, ucids TEXT, language TEXT, last_update TEXT, update_type TEXT,
  update_frequency TEXT, view_online_status TEXT, log_cat TEXT, spare1 TEXT, spare2 TEXT,
  default_page TEXT, import_contacts TEXT, hint_per_reg TEXT, hint_photo TEXT,
  hint_active_own_pribevan TEXT, hint_pull_down TEXT, hint_bus_swipe TEXT, hint_interest_select TEXT,
  hint_add_more_info TEXT);
INSERT INTO pribevan_settings (id, ucids, language, last_update, update_type, update_frequency,
  view_online_status, log_cat, default_page, import_contacts)
  VALUES ('1', '', '', '', 'Manual', 'Every Week', 'Online', '', 'Main', 'No');
