package app.session3;

import kotlin.coroutines.Continuation;
import ug.f_2;
import ug.i_2;
import ug.y_2;

public interface SessionApi {
    @f_2
    Object fetchSession(@y_2 String url, @i_2("Authorization") String authorization, Continuation<? super SessionInfoResponse> continuation);
}
