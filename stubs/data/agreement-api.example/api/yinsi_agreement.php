{"data":{"time":"2021-01-01 00:00:00","bg":"http://agreement-api.example/bg.png","bgColor":"#333333","agreementList":[{"title":"用户协议和隐私政策","url":"http://agreement-api.example/yinsi.html"}]}}
