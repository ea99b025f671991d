package ObroVo;

public class ResultSetProvider extends AddMemberListHandler implements Executable, EntityConsumer
{
    @Override
    protected SoapConnection newServiceClient() {
        return SoapConnection.createLegacy(this.endpoint, this.newMessageBuilder(), this.options);
    }
}
