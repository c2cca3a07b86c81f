{"messageList":[{"title":"欢迎使用文件助手","isSave":true},{"title":"新功能：手机扫码即可传文件","isSave":false},{"title":"传到电视的安装包可直接安装","isSave":false}]}
