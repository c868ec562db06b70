/*
 * Stand-in for the app's backend server, which can't be had here: the JDK's HTTP server answering
 * the endpoints of APIs at APIs.BASE_URL, from an in-memory state seeded from stubs/seed.json. The
 * verification code that the real server would send by SMS is printed, and kept in codes.
 * Start it on its own with `mvn -B test-compile exec:java`; tests start it in-process.
 */
package com.velvilix.roadwaystravel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvilix.roadwaystravel.utilities.APIs;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer
{
    public static class Trip
    {
        String from, to, date, busName, busType, departureTime;
        double ticketPrice;
    }

    public static class Ticket
    {
        public String ticketSrlNo, seats, passengerName, phoneNo, agent, ticketNo, pickupPoint, remark, issuedDate;
        public double price;
        public int detailStatus;
    }

    private static class Seed
    {
        List<Trip> trips;
        List<Ticket> tickets;
    }

    private static final Gson GSON = new Gson();
    private static final URI BASE = URI.create(APIs.BASE_URL);
    private final HttpServer server;
    private final List<Trip> trips;
    public final Map<String, Ticket> tickets = new LinkedHashMap<>();
    /** token_code to the verification code issued for it */
    public final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StubServer() throws IOException
    {
        Seed seed = GSON.fromJson(Files.readString(Path.of("stubs/seed.json")), Seed.class);
        trips = seed.trips;
        for (Ticket ticket : seed.tickets)
        {
            tickets.put(ticket.ticketSrlNo, ticket);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(BASE.getHost()), BASE.getPort()), 0);
        server.createContext(BASE.getPath(), this::handle);
    }

    public static void main(String[] args) throws IOException
    {
        new StubServer().start();
        System.out.println("Stand-in server listening on " + APIs.BASE_URL);
    }

    public StubServer start()
    {
        server.start();
        return this;
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String[] path = exchange.getRequestURI().getPath().substring(BASE.getPath().length()).split("/", 2);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Ticket ticket = tickets.get(path.length > 1 ? path[1] : string(request, "ticketSrlNo"));
        JsonObject answer;
        switch (path[0])
        {
            case "register":
                answer = register(request);
                break;
            case "verifyOperator":
                answer = string(request, "mobileVerificationCode").equals(codes.get(string(request, "tokenCode")))
                        ? status("success") : failed("The verification code is not correct.");
                break;
            case "getTrips":
                answer = getTrips(request);
                break;
            case "passengerDetail":
                answer = ticket == null ? failed("No such ticket.") : passengerDetail(ticket);
                break;
            case "updatePassengerDetail":
                answer = ticket == null ? failed("No such ticket.") : updatePassengerDetail(ticket, request);
                break;
            case "updateTicketPrice":
                answer = ticket == null ? failed("No such ticket.") : updateTicketPrice(ticket, request);
                break;
            case "sendSMS":
                answer = sendSMS(ticket);
                break;
            case "pdfDownload":
                if (ticket != null)
                {
                    send(exchange, 200, "application/pdf", pdf(ticket));
                    return;
                }
                // an unknown ticket falls through to 404
            default:
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject register(JsonObject request)
    {
        String mobileNumber = string(request, "mobileNumber");
        // Nepal's mobile numbers start with 96, 97 or 98
        if (!mobileNumber.matches("9[678]\\d{8}"))
        {
            return failed("This is not a valid mobile number.");
        }
        String tokenCode = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(tokenCode, code);
        System.out.println("SMS to " + mobileNumber + ": your verification code is " + code);
        JsonObject answer = status("success");
        answer.addProperty("token_code", tokenCode);
        return answer;
    }

    private JsonObject getTrips(JsonObject request)
    {
        String from = string(request, "from"), to = string(request, "to"), date = string(request, "date");
        if (from.isEmpty() || to.isEmpty())
        {
            return message(0, "Please choose where from and where to.");
        }
        JsonArray found = new JsonArray();
        boolean routeExists = false;
        for (Trip trip : trips)
        {
            if (trip.from.equalsIgnoreCase(from) && trip.to.equalsIgnoreCase(to))
            {
                routeExists = true;
                if (trip.date.equals(date))
                {
                    found.add(GSON.toJsonTree(trip));
                }
            }
        }
        if (!routeExists)
        {
            return message(0, "No bus runs from " + from + " to " + to + ".");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("trips", found);
        return answer;
    }

    private JsonObject passengerDetail(Ticket ticket)
    {
        JsonObject answer = status("success");
        answer.addProperty("detailStatus", ticket.detailStatus);
        answer.addProperty("agent", ticket.agent);
        answer.addProperty("pickupPoint", ticket.pickupPoint);
        answer.addProperty("ticketNo", ticket.ticketNo);
        answer.addProperty("passengerName", ticket.passengerName);
        answer.addProperty("phoneNo", ticket.phoneNo);
        answer.addProperty("remark", ticket.remark);
        return answer;
    }

    private JsonObject updatePassengerDetail(Ticket ticket, JsonObject request)
    {
        ticket.remark = string(request, "remark");
        ticket.detailStatus = request.get("detailStatus").getAsInt();
        ticket.agent = string(request, "agent");
        ticket.ticketNo = string(request, "ticketNo");
        ticket.pickupPoint = string(request, "pickupPoint");
        ticket.phoneNo = string(request, "phoneNo");
        ticket.passengerName = string(request, "passengerName");
        return status("success");
    }

    private JsonObject updateTicketPrice(Ticket ticket, JsonObject request)
    {
        double price = request.get("ticketPrice").getAsDouble();
        if (price <= 0)
        {
            return failed("The ticket price must be above 0.");
        }
        ticket.price = price;
        ticket.remark = string(request, "remarks");
        return status("success");
    }

    private JsonObject sendSMS(Ticket ticket)
    {
        if (ticket == null || ticket.phoneNo == null || ticket.phoneNo.isEmpty())
        {
            return message(0, ticket == null ? "No such ticket." : "This ticket has no phone number to send the SMS to.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("msgBody", "Ticket No. " + ticket.ticketSrlNo + ", seats " + ticket.seats + ", amount Rs. " + amount(ticket) + ". Happy journey!");
        answer.addProperty("contactNo", ticket.phoneNo);
        return answer;
    }

    private byte[] pdf(Ticket ticket) throws IOException
    {
        List<String> lines = Arrays.asList("Ticket No. : " + ticket.ticketSrlNo, "Seat No.(s): " + ticket.seats,
                "Passenger: " + ticket.passengerName + " - " + ticket.phoneNo, "PickUp Point: " + ticket.pickupPoint,
                "Booked By: " + ticket.agent, "Total Price: " + amount(ticket), "Issued On: " + ticket.issuedDate);
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream output = new ByteArrayOutputStream())
        {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page))
            {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(18);
                text.newLineAtOffset(50, 720);
                for (String line : lines)
                {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            document.save(output);
            return output.toByteArray();
        }
    }

    private static double amount(Ticket ticket)
    {
        return ticket.price * ticket.seats.split(",").length;
    }

    private static String string(JsonObject request, String key)
    {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
    }

    private static JsonObject status(String status)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject failed(String message)
    {
        JsonObject answer = status("failed");
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject message(int status, String message)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException
    {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody())
        {
            output.write(body);
        }
    }
}
