package railstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server for the sites the app reaches through JieHttpClient (stand-in for the
 * operators' and the weather bureau's servers). A request for https://HOST/PATH comes as
 * /HOST/PATH. Every answer is computed from the request over the small data files in stubs/data:
 * the TRA and THSR timetables, the TRA bookings and the weather of each city.
 * Run alone with: java railstub.RailStubServer [port] [data folder]
 */
public class RailStubServer {

    private final File dataFolder;
    private HttpServer server;

    public RailStubServer(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        RailStubServer stubServer = new RailStubServer(new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("railstub: " + stubServer.start(port));
    }

    /**
     * Starts on 127.0.0.1 (port 0 picks a free one) and answers the base URL for jie.http.stub.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        params.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String body;
        String type = "text/html";
        try {
            if (path.startsWith("/opendata.cwb.gov.tw/opendata/MFC/")) {
                body = weather(path.substring(path.lastIndexOf('/') + 1).replace(".xml", ""));
                type = "text/xml";
            } else if (path.endsWith("/tip112/querybytime")) {
                body = traTimetable(params);
            } else if (path.endsWith("/tip112/querybystation")) {
                body = traStationStatus(params);
            } else if (path.endsWith("/tip112/querybytrainno")) {
                body = traTrainStops(params);
            } else if (path.endsWith("/tip115/queryHistory")) {
                body = traBookingHistory(params);
            } else if (path.equals("/www.thsrc.com.tw/TimeTable/Search")) {
                body = thsrTimetable(params);
                type = "application/json";
            } else {
                body = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = null;
        }
        byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * Rows of a tab-separated data file, comment lines left out.
     */
    private List<String[]> readData(String fileName) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(dataFolder, fileName).toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            throw new IllegalArgumentException(text);
        }
    }

    private static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static String time(int minutes) {
        minutes = ((minutes % 1440) + 1440) % 1440;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * A repeatable delay of 0, 5 or 10 minutes for a train on a date.
     */
    private static int delay(String code, String date) {
        // The operator's status comes from trains actually running; here the delay depends only on
        // the train code and date, so it stays the same all day.
        return Math.abs((code + date).hashCode()) % 3 * 5;
    }

    private static String delayText(int delay) {
        return delay == 0 ? "準點" : "誤點" + delay + "分";
    }

    // ---------------------------------------------------------------------------------------
    // Weather: F-C0032-001 (Taiwan cities), F-C0032-007 (world cities), F-C0032-009..030 (text)

    private String weather(String feed) {
        List<String[]> taiwan = readData("weather_taiwan.tsv");
        Date now = new Date();
        String start = format(now, "yyyy-MM-dd'T'HH:00:00+08:00");
        String end = format(new Date(now.getTime() + 12 * 3600000L), "yyyy-MM-dd'T'HH:00:00+08:00");
        StringBuilder xml = new StringBuilder("<cwbopendata><identifier>" + feed + "</identifier><dataset><datasetInfo><issueTime>" + start + "</issueTime></datasetInfo>\n");
        if (feed.equals("F-C0032-001")) {
            for (String[] city : taiwan) {
                xml.append("<location><locationName>").append(city[0]).append("</locationName>");
                String[][] elements = {{"Wx", city[2]}, {"MaxT", city[4]}, {"MinT", city[3]}, {"CI", city[5]}, {"PoP", city[6]}};
                for (String[] element : elements) {
                    xml.append("<weatherElement><elementName>").append(element[0]).append("</elementName>");
                    // The second period repeats the first: the stub keeps one value a city.
                    for (int period = 0; period < 2; period++) {
                        // The bureau's F-C0032-001 feed gives three 12-hour periods, each with an
                        // end time; this stub writes two periods with start times only.
                        xml.append("<time><startTime>").append(period == 0 ? start : end).append("</startTime><parameter><parameterName>")
                                .append(element[1]).append("</parameterName></parameter></time>");
                    }
                    xml.append("</weatherElement>\n");
                }
                xml.append("</location>\n");
            }
        } else if (feed.equals("F-C0032-007")) {
            for (String[] city : readData("weather_global.tsv")) {
                xml.append("<location><locationName>").append(city[0]).append("</locationName>");
                String[][] elements = {{"Wx", city[1]}, {"Tmax", city[3]}, {"Tmin", city[2]}};
                for (String[] element : elements) {
                    xml.append("<weatherElement><elementName>").append(element[0]).append("</elementName>");
                    for (int period = 0; period < 2; period++) {
                        xml.append("<time><startTime>").append(period == 0 ? start : end).append("</startTime>");
                        xml.append("<elementValue><value>").append(element[1]).append("</value><measures>").append(element[0].equals("Wx") ? "文字" : "攝氏度").append("</measures></elementValue>");
                        // This weather code is only the text's hash modulo 40, so it need not
                        // match the code the bureau gives for that description.
                        if (element[0].equals("Wx")) xml.append("<elementValue><value>").append(Math.abs(element[1].hashCode()) % 40).append("</value><measures>代碼</measures></elementValue>");
                        xml.append("</time>");
                    }
                    xml.append("</weatherElement>\n");
                }
                xml.append("</location>\n");
            }
        } else {
            String[] found = null;
            for (String[] city : taiwan) if (city[1].equals(feed)) found = city;
            if (found == null) return null;
            xml.append("<location><locationName>").append(found[0]).append("</locationName><parameterSet><parameter><parameterValue>")
                    .append(found[7]).append("氣溫").append(found[3]).append("至").append(found[4]).append("度，降雨機率").append(found[6])
                    .append("%。</parameterValue></parameter></parameterSet></location>");
        }
        return xml.append("</dataset></cwbopendata>").toString();
    }

    // ---------------------------------------------------------------------------------------
    // TRA: timetable by time (H1), live status by station (H2), stops by train number (H3),
    // booking history (H4)

    private static class TraTrain {
        String code, type, line;
        List<String> notes = new ArrayList<>();
        List<String[]> stops = new ArrayList<>();

        int indexOf(String stationCode) {
            for (int i = 0; i < stops.size(); i++) if (stops.get(i)[0].equals(stationCode)) return i;
            return -1;
        }
    }

    private Map<String, String[]> traStations() {
        Map<String, String[]> stations = new LinkedHashMap<>();
        for (String[] row : readData("tra.tsv")) if (row[0].equals("S")) stations.put(row[1], row);
        return stations;
    }

    private List<TraTrain> traTrains() {
        List<TraTrain> trains = new ArrayList<>();
        for (String[] row : readData("tra.tsv")) {
            if (!row[0].equals("T")) continue;
            TraTrain train = new TraTrain();
            train.code = row[1];
            train.type = row[2];
            train.line = row[3].equals("-") ? "" : row[3];
            for (String note : row[4].split(",")) train.notes.add(note);
            for (String stop : row[5].split(" ")) train.stops.add(stop.split("@"));
            trains.add(train);
        }
        return trains;
    }

    /**
     * Fare per km by train type, the way the operator prices its classes.
     */
    private static int traFare(String type, double km) {
        double rate = type.equals("自強") || type.equals("普悠瑪") || type.equals("太魯閣") ? 2.27 : type.equals("莒光") ? 1.75 : 1.46;
        return Math.max(15, (int) Math.round(km * rate));
    }

    private static String stationCode(String param) {
        return param == null ? "" : param.split("-")[0];
    }

    private String traTimetable(Map<String, String> params) {
        Map<String, String[]> stations = traStations();
        String from = stationCode(params.get("startStation"));
        String to = stationCode(params.get("endStation"));
        String date = params.get("rideDate");
        int startTime = minutes(params.getOrDefault("startTime", "00:00"));
        StringBuilder html = new StringBuilder("<html><body><h2>查詢結果</h2>\n<table class=\"itinerary-controls\">\n<!--結果列表-->\n");
        html.append("<tr><th>車種車次</th><th>出發時間</th><th>抵達時間</th><th>行駛時間</th><th>經由</th><th>全票</th><th>孩童</th><th>備註</th></tr>\n");
        // Every train in tra.tsv is listed for any ride date; the date only goes into the links,
        // while the operator's timetable depends on the day.
        for (TraTrain train : traTrains()) {
            int fromIndex = train.indexOf(from);
            int toIndex = train.indexOf(to);
            if (fromIndex < 0 || toIndex <= fromIndex) continue;
            String departure = train.stops.get(fromIndex)[1];
            String arrival = train.stops.get(toIndex)[1];
            if (minutes(departure) < startTime) continue;
            int duration = (minutes(arrival) - minutes(departure) + 1440) % 1440;
            double km = Math.abs(Double.parseDouble(stations.get(to)[3]) - Double.parseDouble(stations.get(from)[3]));
            int fare = traFare(train.type, km);
            boolean discount = train.notes.contains("早享85折");
            html.append("<tr class=\"trip-column\">\n<td><a href=\"/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=").append(date)
                    .append("&trainNo=").append(train.code).append("\" title=\"臺鐵列車時刻表(另開新視窗)\">").append(train.type).append(" ").append(train.code).append("</a>");
            if (discount) html.append("<div style=\"color: #e91e63;\">早享85折</div>");
            if (train.notes.contains("停駛")) html.append(" 停駛");
            html.append("</td>\n<td>").append(departure).append("</td>\n<td>").append(arrival).append("</td>\n<td>")
                    .append(duration / 60).append("小時").append(duration % 60).append("分</td>\n<td>").append(train.line.isEmpty() ? "-" : train.line).append("</td>\n<td>");
            if (discount) html.append("<s>$").append(fare).append("</s><span class=\"color-rag\">$").append(Math.round(fare * 0.85)).append("</span>");
            else html.append(String.format("$%,d", fare));
            html.append("</td>\n<td>").append(String.format("$%,d", Math.round(fare / 2.0))).append("</td>\n<td>");
            List<String> tips = new ArrayList<>(train.notes);
            tips.remove("早享85折");
            tips.remove("停駛");
            html.append("<span>").append(String.join("、", tips)).append("</span></td>\n</tr>\n");
        }
        return html.append("<!--結果列表 end-->\n</table></body></html>").toString();
    }

    private String traStationStatus(Map<String, String> params) {
        String station = stationCode(params.get("station"));
        String date = params.get("rideDate");
        boolean today = format(new Date(), "yyyy/MM/dd").equals(date);
        StringBuilder html = new StringBuilder("<html><body><table><tr><th>車次</th><th>開車時間</th><th>狀態</th></tr>\n");
        for (TraTrain train : traTrains()) {
            int index = train.indexOf(station);
            if (index < 0) continue;
            html.append("<tr><td><a href=\"/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=").append(date).append("&trainNo=").append(train.code)
                    .append("\">").append(train.type).append(train.code).append("</a></td><td>").append(train.stops.get(index)[1])
                    .append("</td><td>").append(today ? delayText(delay(train.code, date)) : "").append("</td></tr>\n");
        }
        return html.append("</table></body></html>").toString();
    }

    /**
     * On the ride date the status stands at the next stop the train reaches (or the last one when
     * it has arrived); on other dates no stop has a status.
     */
    private String traTrainStops(Map<String, String> params) {
        Map<String, String[]> stations = traStations();
        String date = params.getOrDefault("rideDate", "");
        StringBuilder html = new StringBuilder("<html><body><table><tbody><tr><th>站名</th><th>到站時間</th><th>開車時間</th><th width=\"40%\">狀態</th></tr>");
        TraTrain found = null;
        for (TraTrain train : traTrains()) if (train.code.equals(params.get("trainNo"))) found = train;
        if (found != null && !date.isEmpty()) {
            int delay = delay(found.code, date);
            int statusIndex = -1;
            if (date.equals(format(new Date(), "yyyy/MM/dd"))) {
                int now = minutes(format(new Date(), "HH:mm"));
                statusIndex = found.stops.size() - 1;
                for (int i = found.stops.size() - 1; i >= 0; i--) {
                    if (minutes(found.stops.get(i)[1]) + delay >= now) statusIndex = i;
                }
            }
            for (int i = 0; i < found.stops.size(); i++) {
                String[] stop = found.stops.get(i);
                // Each arrival is set one minute before departure here, whereas the operator's
                // table lists each stop's own arrival time.
                String arrival = time(minutes(stop[1]) - 1);
                String status = i != statusIndex ? "" : minutes(found.stops.get(found.stops.size() - 1)[1]) + delay < minutes(format(new Date(), "HH:mm")) && i == found.stops.size() - 1 ? "已抵達" : delayText(delay);
                html.append("<tr><td>").append(stations.get(stop[0])[2]).append("</td><td>").append(arrival).append("</td><td>")
                        .append(stop[1]).append("</td><td>").append(status).append("</td></tr>");
            }
        }
        return html.append("</tbody></table></body></html>").toString();
    }

    private String traBookingHistory(Map<String, String> params) {
        StringBuilder html = new StringBuilder("<html><body><h2>訂票紀錄查詢結果</h2>");
        for (String[] booking : readData("bookings.tsv")) {
            if (!booking[0].equals(params.get("pid")) || !booking[1].equals(params.get("recNo"))) continue;
            String state = booking[2].equals("cancelled") ? "已取消" : booking[2].equals("collected") ? "已取票" : booking[2].equals("overdue") ? "逾期未取" : "訂位成功，請於期限內付款取票";
            html.append("<table><tr><th>訂票代碼</th><th>狀態</th></tr><tr><td>").append(booking[1]).append("</td><td>").append(state).append("</td></tr></table>");
        }
        return html.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------------------------------
    // THSR: timetable search (H5)

    private String thsrTimetable(Map<String, String> params) {
        List<String[]> stations = new ArrayList<>();
        List<String[]> trains = new ArrayList<>();
        for (String[] row : readData("thsr.tsv")) (row[0].equals("S") ? stations : trains).add(row);
        int from = -1, to = -1;
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i)[1].equals(params.get("StartStation"))) from = i;
            if (stations.get(i)[1].equals(params.get("EndStation"))) to = i;
        }
        if (from < 0 || to < 0 || from == to) throw new IllegalArgumentException("stations");
        String date = params.get("OutWardSearchDate");
        int searchTime = minutes(params.getOrDefault("OutWardSearchTime", "00:00"));
        Calendar earlyBirdDate = Calendar.getInstance();
        earlyBirdDate.add(Calendar.DAY_OF_MONTH, 4);
        boolean earlyBird = date.compareTo(format(earlyBirdDate.getTime(), "yyyy/MM/dd")) >= 0;

        int km = Math.abs(Integer.parseInt(stations.get(to)[3]) - Integer.parseInt(stations.get(from)[3]));
        // Fares are derived from distance here, not taken from the operator's published fare
        // table, so the figures need not match the site.
        int coach = Math.max(40, (int) Math.round((40 + km * 4.2) / 5) * 5);
        int business = (int) Math.round(coach * 1.6 / 5) * 5;
        int unreserved = coach - 35;
        StringBuilder json = new StringBuilder("{\"data\":{\"PriceTable\":{");
        json.append("\"Coach\":").append(prices(coach)).append(",\"Business\":").append(prices(business)).append(",\"Unreserved\":").append(prices(unreserved));
        json.append("},\"DepartureTable\":{\"TrainItem\":[");
        boolean south = to > from;
        boolean first = true;
        for (String[] train : trains) {
            if (train[2].equals("S") != south) continue;
            List<String> stops = train[4].equals("all") ? null : List.of(train[4].split(","));
            if (stops != null && (!stops.contains(stations.get(from)[2]) || !stops.contains(stations.get(to)[2]))) continue;
            int origin = south ? 0 : stations.size() - 1;
            int firstOffset = Integer.parseInt(stations.get(origin)[4]);
            StringBuilder stationInfo = new StringBuilder();
            String departure = null, arrival = null;
            for (int step = 0; step < stations.size(); step++) {
                String[] station = stations.get(south ? step : stations.size() - 1 - step);
                boolean show = stops == null || stops.contains(station[2]);
                // Each time is the train's start time plus a fixed offset per station, so skipping
                // stations saves no time here, unlike real express trains.
                int at = minutes(train[3]) + Math.abs(Integer.parseInt(station[4]) - firstOffset);
                if (station == stations.get(from)) departure = time(at);
                if (station == stations.get(to)) arrival = time(at);
                if (stationInfo.length() > 0) stationInfo.append(",");
                stationInfo.append("{\"StationName\":\"").append(station[2]).append("站\",\"DepartureTime\":\"").append(show ? time(at) : "").append("\",\"Show\":").append(show).append("}");
            }
            if (minutes(departure) < searchTime) continue;
            if (!first) json.append(",");
            first = false;
            json.append("{\"TrainNumber\":\"").append(train[1]).append("\",\"DepartureTime\":\"").append(departure).append("\",\"DestinationTime\":\"").append(arrival)
                    .append("\",\"NonReservedCar\":\"").append(train[6]).append("\",\"Discount\":[");
            if (earlyBird && !train[5].equals("-")) json.append("{\"Name\":\"早鳥\",\"Value\":\"").append(train[5]).append("\"}");
            json.append("],\"StationInfo\":[").append(stationInfo).append("]}");
        }
        return json.append("]}}}").toString();
    }

    /**
     * Full fare, concession (half) and group (5% off) fares as the site writes them.
     */
    private static String prices(int fare) {
        return "[\"$" + fare + "\",\"$" + Math.round(fare / 10.0) * 5 + "\",\"$" + Math.round(fare * 0.95) + "\"]";
    }
}
