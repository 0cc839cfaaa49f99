/*
 * Fetches train timetables for a chosen ride from the railway timetable site, parses the returned
 * HTML into JieRailTrain and JieRailStation objects, and reports them through JieResponse
 * callbacks. queryTrainList posts a search, parses each result row into a train with price, tips
 * and booking status, then posts a second by-station query whose live status text is merged into
 * the same list. A static special-holiday booking date set by updateSpicalTicketDate is read while
 * booking status is computed, so it should be refreshed before a search. The remaining public
 * helpers filter parsed lists, map type names and tip icons to colors, and load the per-station
 * schedule of one train.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查詢台鐵可搭的列車時刻
 */
public class JieRailTrainTRADAO {

  /**
   * 是否啟用台鐵列車查詢
   */
  public static int enableQueryTrainTRA = 1;
  public static int enableSpecialQueryTrainTRA = 1;


  /**
   * 特殊節日最後可訂票的搭乘日期陣列
   */
  public static String[] spicalTicketLastDatesTRAArray;

  /**
   * 特殊節日開始訂票日期的陣列
   */
  public static String[] spicalTicketOpenDatesTRAArray;

  /**
   * 目前特殊節日最後可訂票的搭乘日期
   */
  public static String spicalTicketDate = "";

  /**
   * 判斷可以訂票的節日
   */
  public static void updateSpicalTicketDate() {
    if (spicalTicketOpenDatesTRAArray == null) {
      return;
    }
    if (spicalTicketLastDatesTRAArray == null) {
      return;
    }
    // The open-date and last-date arrays are read in parallel by index, so the last-date array
    // needs at least as many entries as the open-date array. Later indices overwrite earlier ones,
    // so the last entry whose opening time has passed wins.
    for (int i = 0; i < spicalTicketOpenDatesTRAArray.length; i++) {
      // The window opens one hour before the listed day starts: an open date of day D becomes
      // "23:00:00" on the day before D.
      String spicalTicketOpenDate = JieDateTools.getStringFromDate(
          JieDateTools.addHour(JieDateTools.getDateFromString(spicalTicketOpenDatesTRAArray[i], "yyyy/MM/dd"), -1),
          "yyyy/MM/dd HH:mm:ss");
      if (JieDateTools.compareDate(JieDateTools.getTodayString(), spicalTicketOpenDate, "yyyy/MM/dd HH:mm:ss") >= 0) {
        spicalTicketDate = spicalTicketLastDatesTRAArray[i];
      }
    }
    JiePrint.print("目前台鐵特殊節日最後訂票日期：" + spicalTicketDate);
  }

  /**
   * 判斷是否可訂票
   */
  public static boolean checkSpicalTicketDate(String date) {
    // True only when a special date is set and the compare result for the ride date is below 1,
    // that is, the ride date is not after the special last date.
    return (!spicalTicketDate.equals("")) && (JieDateTools.compareDate(date, spicalTicketDate, "yyyy/MM/dd") < 1);
  }


  /**
   * 查詢台鐵列車時刻表
   *
   * @param date         搭車日 yyyy/MM/dd
   * @param startStation 起站，需要知道 id、name
   * @param endStation   終站，需要知道 id、name
   * @param time         時間 HH:mm
   */
  public static void queryTrainList(final JieRailStation startStation,
                                    final JieRailStation endStation,
                                    final String date,
                                    final String time,
                                    final JieResponse jieResponse) {
    final String url = "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime";
    JiePrint.print(url);

    HashMap<String, String> headers = new HashMap<>();
    headers.put("Host", "tip.railway.gov.tw");
    headers.put("Origin", "https://tip.railway.gov.tw");
    headers.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime");
    headers.put("Upgrade-Insecure-Requests", "1");

    HashMap<String, String> formData = new HashMap<>();
    // The form also carries a fixed _csrf value; station fields are sent as "id-name".
    formData.put("_csrf", "653c9b60-d1de-4767-8a6f-9c446871cf83");
    formData.put("startStation", startStation.id + "-" + startStation.name);
    formData.put("endStation", endStation.id + "-" + endStation.name);
    formData.put("transfer", "ONE");
    formData.put("rideDate", date);
    formData.put("startOrEndTime", "true");
    formData.put("startTime", time);
    formData.put("endTime", "23:59");
    formData.put("trainTypeList", "ALL");
    formData.put("_isQryEarlyBirdTrn", "on");
    formData.put("query", "查詢");

    JieHttpClient.post(url, headers, formData, new JieResponse() {
      @Override
      public void onSuccess(Object data, JiePassObject passObject) {
        try {
          // Three page layouts are recognised: the normal result list, the lighter layout parsed
          // by JieRailTrainBackupTRADAO, and anything else, which is reported as a failure.
          if (data.toString().contains("<!--結果列表-->")) {
            // 表示使用正常模式查詢
            ArrayList<JieRailTrain> list = parseTrainList(date, data.toString());
            // The caller gets the list here and may get onSuccess again with the same list objects
            // once queryTrainListStatus merges live status, or onFailure if that second request
            // fails.
            jieResponse.onSuccess(list);

            queryTrainListStatus(startStation, date, list, jieResponse);

          } else if (data.toString().contains("<div class=\"bk_3\">")) {
            JiePrint.print("使用效能模式查詢");
            // 找不到結果列表，改用效能模式頁面解析
            ArrayList<JieRailTrain> list = JieRailTrainBackupTRADAO.parseTrainList(date, data.toString());
            jieResponse.onSuccess(list);
          } else {
            queryTrainListFailure("效能模式查詢失敗", jieResponse);
          }
        } catch (Exception e) {
          queryTrainListFailure(e.getLocalizedMessage(), jieResponse);
        }
      }

      @Override
      public void onFailure(String reason, JiePassObject passObject) {
        queryTrainListFailure(reason, jieResponse);
      }

    });
  }


  /**
   * 解析台鐵列車時刻表
   *
   * @param date   搭車日 yyyy/MM/dd
   * @param result result
   */
  private static ArrayList<JieRailTrain> parseTrainList(String date, String result) throws Exception {
    ArrayList<JieRailTrain> array = new ArrayList<>();
    // Everything outside the result-list markers is dropped; the first split chunk, before any
    // trip row, lacks the timetable link text and is skipped by the check below.
    String str = JieStringTools.substringAfterFromTo(result, "<!--結果列表-->", "<!--結果列表 end-->");
    str = JieStringTools.removeAllNextLine(str);
    String[] trainsStr = str.split("<tr class=\"trip-column\">");
    for (String trainStr : trainsStr) {
      if (trainStr.contains("列車時刻表(另開新視窗)\">")) {
        // After splitting on "<td>", items[1] is type and number, 2 departure, 3 arrival, 4 travel
        // time, 5 route, 6 price and 8 the notes cell.
        String[] items = trainStr.split("<td>");
        for (int i = 0; i < items.length; i++) {
          // Spaces are removed from every cell, which is why later checks look for tags such as
          // "<divstyle=" and "<span>" without inner spaces.
          items[i] = JieStringTools.removeAllSpaces(items[i]);
        }
        JieRailTrain train = new JieRailTrain();
        train.queryType = "TRA";
        String trainTypeTag = JieStringTools.substringAfterFromTo(items[1], "列車時刻表(另開新視窗)\">", "</a>");
        // The link text holds type and number together; stripping the known type words leaves the
        // number, and removing that number from the text leaves the short type, which is then
        // expanded, e.g. "自強123" gives code "123" and type "自強號".
        train.code = JieStringTools.removeStrings(trainTypeTag, trainTypeTagArray);
        train.type = getTrainTypeFullName(trainTypeTag.replace(train.code, ""));
        train.color = getTrainColor(train.type);
        train.departureTime = JieStringTools.removeAllNextLineAndSpaces(items[2].replace("</td>", ""));
        train.arrivalTime = JieStringTools.removeAllNextLineAndSpaces(items[3].replace("</td>", ""));
        train.time = JieStringTools.removeAllNextLineAndSpaces(items[4].replace("</td>", ""));
        if (items[5].contains("</td>")) {
          train.path = JieStringTools.substringTo(items[5], "</td>").replace("-", "");
        }
        // A non-empty route, with dashes removed, is wrapped as "(經由...)".
        train.path = train.path.equals("") ? "" : "(經由" + train.path + ")";
        train.date = date;
        // Cell text is reduced to digits by dropping the cell end, "$" and thousands commas.
        train.price = JieStringTools.removeAllNextLineAndSpaces(
            items[6].replace("</td>", "").replace("$", "")).replace(",", "");
        // 去除票價標籤，檢查有沒有優惠票價
        train.price = train.price.replace("<s>", "")
            .replace("</s>", "")
            .replace("<span>", "")
            .replace("</span>", "");
        // When a discounted price is present, the text after its class attribute is the discounted
        // figure; the struck-through original was already merged in front and is discarded.
        if (train.price.contains("class=\"color-rag\">")) {
          train.price = JieStringTools.substringAfterFrom(train.price, "class=\"color-rag\">");
          train.status = "優惠票價";
          if (items[1].contains("<divstyle=")) {
            train.status = JieStringTools.fromHtml(JieStringTools.substringFrom(items[1], "<divstyle"));
          }
        }
        if (items[8].contains("<span>") && items[8].contains("</span>")) {
          // Only the last span in the notes cell is used; substring starts at the "<span>" tag
          // itself, so the next call removes that tag.
          int firstStartIndex = items[8].lastIndexOf("<span>");
          int lastEndIndex = items[8].lastIndexOf("</span>");
          train.tips = items[8].substring(firstStartIndex, lastEndIndex);
          train.tips = JieStringTools.substringAfterFrom(train.tips, "<span>");
          train.tips = train.tips.replace(
              "，本優惠方案電子票證、團體票、團體列車或事後補票者均不適用", "");
          train.tips = JieStringTools.removeAllNextLineAndSpaces(train.tips);
        }

        // get order status
        if (JieArrayListTools.arrayToList(trainTicketTypeArray).contains(train.type)) {
          int minute = JieDateTools.timeIntervalSinceNowMinute(
              JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm"));
          // 起站出發前一小時內停止訂票
          if (minute >= 60) {
            if (items[8].contains("訂票")) {
              train.orderStatus = "按此訂票";
            } else {
              // Notes that mention booking mark a train bookable directly; otherwise bookability
              // is decided by the rolling booking window below.
              train.orderStatus = "按此訂票";
              // 可訂票的最後搭乘日期：週五 30 天、週六 29 天、其餘 28 天
              String nextMonthDay28;
              // Both localized and English day names are checked, since the "EEEE" pattern output
              // depends on the device locale.
              if (JieDateTools.getTodayString("EEEE").equals("星期五")
                  || JieDateTools.getTodayString("EEEE").equals("Friday")) {
                nextMonthDay28 = JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
              } else if (JieDateTools.getTodayString("EEEE").equals("星期六")
                  || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
                nextMonthDay28 = JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
              } else {
                nextMonthDay28 = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
              }
              //如果搭乘日 > nextMonthDay28 則
              int compareDate = JieDateTools.compareDate(train.date, nextMonthDay28, "yyyy/MM/dd");
              // A compare result of 1 means the ride date is after the window end; for example on
              // a Friday the window ends today plus 30 days, so a ride 31 days away is not yet
              // open unless a special holiday window covers it.
              if (compareDate == 1) {
                // 還沒到訂票日
                train.orderStatus = "未開放訂票";
                if (!spicalTicketDate.equals("") && checkSpicalTicketDate(train.date)) {
                  // 特殊節日可啟動訂票
                  train.orderStatus = "按此訂票";
                }
              }
            }
          } else {
            train.orderStatus = "已截止訂票";
          }
        } else {
          // Types outside trainTicketTypeArray, such as local and commuter trains, have no
          // reservations and are marked free seating.
          train.orderStatus = "自由座位";
        }

        if (items[1].contains("停駛")) {
          // A suspension note in the type cell overrides every status set above.
          train.orderStatus = "停駛";
        }
        // 加上圖示
        train.tipsIcons = getTipsIcons(items[8]);
        array.add(train);
      }
    }

    return array;
  }

  /**
   * 解析台鐵列車班別代號
   *
   * @param trainTypeCodeName 列車班別代號
   */
  public static String getTrainTypeFullName(String trainTypeCodeName) {
    // The returned names must match the keys of getTrainColor and trainTicketTypeArray; a name
    // without a case is returned unchanged.
    switch (trainTypeCodeName) {
      case "自強":
        trainTypeCodeName += "號";
        break;

      case "太魯閣":
        break;

      case "普悠瑪":
        break;

      case "莒光":
        trainTypeCodeName += "號";
        break;

      case "復興":
        trainTypeCodeName += "號";
        break;

      case "電":
        trainTypeCodeName += "車";
        break;

      case "區間":
        trainTypeCodeName += "車";
        break;

      case "區間快":
        break;

      case "普快":
        trainTypeCodeName += "車";
        break;

      case "柴快":
        trainTypeCodeName += "車";
        break;

      default:
        break;
    }
    return trainTypeCodeName;
  }


  /**
   * 台鐵班次描述
   */
  private static final String[] trainTypeTagArray = {
      "自強", "太魯閣", "普悠瑪", "莒光", "復興", "電", "區間快", "區間", "普快", "柴快"
  };

  /**
   * 解析台鐵列車解析顏色
   *
   * @param name 名稱
   */
  public static int getTrainColor(String name) {
    // Unknown names fall back to dark gray.
    int color = JieColor.grayDark;
    switch (name) {
      case "自強號":
        color = JieColor.orangeDark;
        break;

      case "太魯閣":
        color = JieColor.brown;
        break;

      case "普悠瑪":
        color = JieColor.red;
        break;

      case "莒光號":
        color = JieColor.orange;
        break;

      case "復興號":
        color = JieColor.cyan;
        break;

      case "電車":
        color = JieColor.blue;
        break;

      case "區間快":
        color = JieColor.blue;
        break;

      case "區間車":
        color = JieColor.blue;
        break;

      case "普快車":
        color = JieColor.cyan;
        break;

      case "柴快車":
        color = JieColor.cyan;
        break;

      default:
        break;
    }
    return color;
  }

  /**
   * 可訂票的車票種類
   */
  public final static String[] trainTicketTypeArray = {
      "自強號", "太魯閣", "普悠瑪", "莒光號", "復興號",
  };


  public static String getTipsIcons(String str) {
    // Returns a comma-terminated list such as "ic_breastfeeding,ic_bike,", in this fixed order, or
    // an empty string when no note matches; getHandicappedTrainList searches this text.
    String text = "";
    // 哺乳室
    if (str.contains("哺乳室")) {
      text += "ic_breastfeeding,";
    }
    // 身障座椅
    if (str.contains("輪椅座")) {
      text += "ic_handicapped,";
    }
    // 跨日列車
    if (str.contains("跨日列車")) {
      text += "ic_acrossnight,";
    }
    // 加班車
    if (str.contains("加班列車")) {
      text += "ic_train,";
    }
    // 腳踏車座位
    if (str.contains("腳踏車座")) {
      text += "ic_bike,";
    }
    // 每日列車
    if (str.contains("每日列車")) {
      text += "ic_date,";
    }
    return text;
  }

  /**
   * 取得提示圖示的顏色
   *
   * @param tipsIcon 圖示名稱
   */
  public static int getTipsIconColor(String tipsIcon) {
    // Expects one icon name without the trailing comma, so callers split the getTipsIcons text
    // first; unknown names return 0.
    if (tipsIcon.equals("ic_breastfeeding")) {
      return JieColor.pink;
    }
    if (tipsIcon.equals("ic_handicapped")) {
      return JieColor.blue;
    }
    if (tipsIcon.equals("ic_acrossnight")) {
      return JieColor.orange;
    }
    if (tipsIcon.equals("ic_train")) {
      return JieColor.red;
    }
    if (tipsIcon.equals("ic_bike")) {
      return JieColor.green;
    }
    if (tipsIcon.equals("ic_date")) {
      return JieColor.cyan;
    }
    return 0;
  }

  /**
   * 查詢列車時刻表失敗
   *
   * @param reason reason
   */
  private static void queryTrainListFailure(String reason, JieResponse jieResponse) {
    JiePrint.print("查詢列車時刻表失敗 = " + reason);
    // The callback receives a fixed message while the underlying reason is only logged.
    jieResponse.onFailure("查詢列車時刻表失敗");
  }


  /**
   * 查詢列車動態
   */
  private static void queryTrainListStatus(JieRailStation startStation,
                                           String date,
                                           final ArrayList<JieRailTrain> trainList,
                                           final JieResponse jieResponse) {
    final String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybystation";
    JiePrint.print(url);

    HashMap<String, String> headers = new HashMap<>();
    headers.put("Host", "tip.railway.gov.tw");
    headers.put("Origin", "https://tip.railway.gov.tw");
    headers.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybystation");
    headers.put("Upgrade-Insecure-Requests", "1");

    HashMap<String, String> formData = new HashMap<>();
    // The by-station page is queried for the start station on the ride date, with its own fixed
    // _csrf value.
    formData.put("_csrf", "faba84ff-c8d9-4626-969c-3dc0ce7fec86");
    formData.put("rideDate", date);
    formData.put("station", startStation.id + "-" + startStation.name);


    JieHttpClient.post(url, headers, formData, new JieResponse() {
      @Override
      public void onSuccess(Object data, JiePassObject passObject) {
        try {
          ArrayList<JieRailTrain> list = parseTrainListStatus(trainList, data.toString());
          jieResponse.onSuccess(list);
        } catch (Exception e) {
          queryTrainListStatusFailure(e.getLocalizedMessage(), jieResponse);
        }
      }

      @Override
      public void onFailure(String reason, JiePassObject passObject) {
        queryTrainListStatusFailure(reason, jieResponse);
      }
    });
  }


  /**
   * 解析台鐵列車動態表
   */
  private static ArrayList<JieRailTrain> parseTrainListStatus(ArrayList<JieRailTrain> trainList, String result) throws Exception {
    for (JieRailTrain train : trainList) {
      // The closing quote keeps train "12" from matching the row of train "123".
      if (result.contains("trainNo=" + train.code + "\"")) {
        String str = JieStringTools.substringAfterFromTo(result, "trainNo=" + train.code + "\"", "</tr>");
        str = JieStringTools.removeAllNextLineAndSpaces(str);
        String lastStr = "";
        // String.split drops trailing empty strings, so the last element is the content of the
        // row's last cell.
        String[] items = str.split("</td>");
        if (items.length > 0) {
          lastStr = items[items.length - 1];
          lastStr = lastStr.replace("<td>", "");
          if (!lastStr.equals("")) {
            // Discount or early-bird status text from the timetable is kept, and replaced by the
            // live status only once booking has closed.
            if (train.status.contains("優惠") || train.status.contains("早享")) {
              if( train.orderStatus.equals( "已截止訂票" ) ){
                train.status = JieStringTools.fromHtml(lastStr);
              }
            } else {
              train.status = JieStringTools.fromHtml(lastStr);
            }
          }
        }
      }
    }
    // The input list is changed in place and returned, so the objects already delivered in the
    // first onSuccess change as well.
    return trainList;
  }

  /**
   * 查詢列車動態失敗
   *
   * @param reason reason
   */
  private static void queryTrainListStatusFailure(String reason, JieResponse JieResponse) {
    JiePrint.print("取得時刻表動態失敗 = " + reason);
    JieResponse.onFailure("取得時刻表動態失敗");
  }


  /**
   * 取得可訂票的列車
   */
  public static ArrayList<JieRailTrain> getTicketTrainList(ArrayList<JieRailTrain> array) {
    ArrayList<JieRailTrain> list = new ArrayList<>();
    for (JieRailTrain train : array) {
      // Suspended trains are not "自由座位", so they land in this list even when their type takes no
      // reservations.
      if (!train.orderStatus.equals("自由座位")) {
        list.add(train);
      }
    }
    return list;
  }

  /**
   * 取得不可訂票的列車
   */
  public static ArrayList<JieRailTrain> getNoTicketTrainList(ArrayList<JieRailTrain> array) {
    ArrayList<JieRailTrain> list = new ArrayList<>();
    for (JieRailTrain train : array) {
      if (train.orderStatus.equals("自由座位")) {
        list.add(train);
      }
    }
    return list;
  }

  /**
   * 取得身障列車
   */
  public static ArrayList<JieRailTrain> getHandicappedTrainList(ArrayList<JieRailTrain> array) {
    ArrayList<JieRailTrain> list = new ArrayList<>();
    for (JieRailTrain train : array) {
      if (train.tipsIcons.contains("ic_handicapped")) {
        list.add(train);
      }
    }
    return list;
  }


  /**
   * 取得列車站時刻表
   *
   * @param train 列車，需要知道 date、code
   */
  public static void getTrainDetailStationList(final JieRailTrain train, final JieResponse jieResponse) {
    // The detail page is fetched by ride date and train code, so the train needs both fields set.
    final String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno" +
        "?rideDate=" + train.date + "&trainNo=" + train.code;
    JiePrint.print(url);
    JieHttpClient.get(url, new JieResponse() {
      @Override
      public void onSuccess(Object data, JiePassObject passObject) {
        try {
          String view = data.toString();
          ArrayList<JieRailStation> stationList = parseTrainDetailStationList(view);
          jieResponse.onSuccess(stationList);
        } catch (Exception e) {
          getTrainDetailStationListFailure(e.getLocalizedMessage(), jieResponse);
        }
      }

      @Override
      public void onFailure(String reason, JiePassObject passObject) {
        getTrainDetailStationListFailure(reason, jieResponse);
      }
    });
  }

  /**
   * 取得列車站時刻表，先截取table，再取詳細資訊
   *
   * @param result String
   */
  private static ArrayList<JieRailStation> parseTrainDetailStationList(String result) throws Exception {
    ArrayList<JieRailStation> array = new ArrayList<>();
    // Only the table body after the status header is kept; after whitespace removal and dropping
    // "<tr>", each "</tr>" ends one station row.
    String str = JieStringTools.substringAfterFromTo(result, "<th width=\"40%\">狀態</th>", "</tbody>");
    str = JieStringTools.removeAllNextLineAndSpaces(str);
    str = str.replace("<tr>", "");
    String[] stationStr = str.split("</tr>");


    // 找實際狀態，可能都沒有資料或是有資料
    String status = "已過站";
    boolean isCheck = false;
    for (String stationDetailStr : stationStr) {
      // Rows without a colon carry no time and are skipped.
      if (stationDetailStr.contains(":")) {
        JieRailStation station = new JieRailStation();
        String[] items = stationDetailStr.split("</td>");
        for (int i = 0; i < items.length; i++) {
          items[i] = items[i].replace("<td>", "");
        }
        station.name = items[0];
        station.arrivalTime = items[1];
        station.departureTime = items[2];
        // Arrival and departure are shown on two lines joined by a newline.
        station.timeDesc = station.arrivalTime + "到站\n" + station.departureTime + "發車";

        // 第一個有狀態的站之前都視為已過站
        String trainStatus = items[3];
        // Stations before the first non-empty status cell keep "已過站"; that first status is then
        // carried to its own row and every later row, e.g. rows A, B, C with only C reporting a
        // delay give A and B "已過站" and C the delay text.
        if (!isCheck && !trainStatus.equals("")) {
          status = trainStatus;
          isCheck = true;
        }
        station.status = JieStringTools.fromHtml(status);
        array.add(station);
      }
    }
    // When no row reports any status, all stations are labelled as estimated times instead of
    // passed.
    if (!isCheck) {
      for (JieRailStation station : array) {
        station.status = "預估時間";
      }
    }
    return array;
  }

  /**
   * 取得列車站時刻表失敗
   *
   * @param reason reason
   */
  private static void getTrainDetailStationListFailure(String reason, JieResponse JieResponse) {
    JiePrint.print("無法取得列車動態 = " + reason);
    JieResponse.onFailure("無法取得列車動態");
  }

}
