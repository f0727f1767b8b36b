package app.request;

public final class ServerRequest extends JsonRequest {

    public ServerRequest(String token, String sm, String asm) {
        super(true, true);

        // A failed put is only printed, and the request keeps whatever parameters were set before
        // it.
        try {
            RequestParams.put("t", token);
            RequestParams.put("ts", sm);
            RequestParams.put("gt", asm);
            RequestParams.putInt("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getUrl() {
        return "https://cdn.pointservice.example/sic";
    }
}
